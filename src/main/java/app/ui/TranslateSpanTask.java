package app.ui;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MainActivity;

public final class TranslateSpanTask implements Runnable
{
    public final MainActivity activity;

    public final SpannableStringBuilder builder;

    public final SpannableString text;

    public final int start;

    public final int end;

    public final TranslatorImpl translator;

    public final String languageCode;

    public final ImageSpan[] imageSpans;

    public final int segmentIndex;

    public final TranslationResultConsumer callback;

    public final ResultConsumer3 progress;

    public TranslateSpanTask(
            MainActivity activity,
            SpannableStringBuilder builder,
            SpannableString text,
            int start,
            int end,
            TranslatorImpl translator,
            String languageCode,
            ImageSpan[] imageSpans,
            int segmentIndex,
            TranslationResultConsumer callback,
            ResultConsumer3 progress)
    {
        this.activity = activity;
        this.builder = builder;
        this.text = text;
        this.start = start;
        this.end = end;
        this.translator = translator;
        this.languageCode = languageCode;
        this.imageSpans = imageSpans;
        this.segmentIndex = segmentIndex;
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public final void run()
    {
        activity.translateSpans(
                translator,
                languageCode,
                text,
                imageSpans,
                segmentIndex + 1,
                end,
                builder.append(text.subSequence(start, end)),
                callback,
                progress);
    }
}
