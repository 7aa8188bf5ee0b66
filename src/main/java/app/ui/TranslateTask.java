/*
 * Starts a translation of a message text that takes its inline image spans into account. It
 * creates the consumer that receives the finished translation and a second consumer wrapping the
 * caller's callback. It then collects the image spans from the entry's highlighted label and
 * passes everything to the activity's translateSpans, with zero for both counters and an empty
 * builder.
 */
package app.ui;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MainActivity;

import java.util.Arrays;
import java.util.Comparator;

public final class TranslateTask implements Runnable {
    public final MainActivity activity;

    public final MarkdownEditText mail;

    public final int index;

    public final String language;

    public final HighlightState body;

    public final String text;

    public final callbacks.CallbackRunnable listener;

    public final ResultConsumer2 callback;

    public final TranslatorImpl translator;

    public TranslateTask(MainActivity activity, TranslatorImpl translator, String text, HighlightState body, callbacks.CallbackRunnable listener, int index, MarkdownEditText mail, String language, ResultConsumer2 callback) {
        this.activity = activity;
        this.translator = translator;
        this.text = text;
        this.body = body;
        this.listener = listener;
        this.index = index;
        this.mail = mail;
        this.language = language;
        this.callback = callback;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        TranslatorImpl translator = this.translator;
        String text = this.text;
        HighlightState entry = this.body;
        TranslationResultConsumer translationResultConsumer = new TranslationResultConsumer(activity, translator, this.listener, this.index, this.mail, entry, this.language);
        ResultConsumer3 resultConsumer3 = new ResultConsumer3(translator, 1, this.callback);
        SpannableString label = entry.highlightedLabel;
        // Spans are looked up only over the range covered by both the text and the label. A null
        // label gives an empty span array.
        ImageSpan[] spans = label == null ? new ImageSpan[0] : label.getSpans(0, Math.min(text.length(), label.length()), ImageSpan.class);
        // Inline images are processed in the order they appear in the text.
        Arrays.sort(spans, Comparator.comparingInt(new SpanStartFunction(label)));
        activity.translateSpans(translator, text, label, spans, 0, 0, new SpannableStringBuilder(), translationResultConsumer, resultConsumer3);
    }
}
