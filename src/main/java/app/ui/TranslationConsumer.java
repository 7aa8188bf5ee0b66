/*
 * Receives a finished translation, closes the translator and runs callback every time, and applies
 * the result only when it still belongs to the active request. The request counts as active only
 * if the activity's activeDownloads equals requestId and the editor is still the body field. If
 * the body text changed since the request, the result is discarded with a toast. Otherwise the
 * editor gets the translation, span records the source and translated text, and the draft is
 * saved.
 */
package app.ui;

import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.function.Consumer;

public final class TranslationConsumer implements Consumer {

    public final MainActivity activity;
    public final TranslatorImpl translator;
    public final ActionUtils.ActionTask callback;
    public final int requestId;
    public final RichPasteEditText editor;
    public final StyledTextHolder span;
    public final String original;

    public TranslationConsumer(MainActivity activity, TranslatorImpl translator, ActionUtils.ActionTask callback, int requestId, RichPasteEditText editor,
            StyledTextHolder span, String original) {
        this.activity = activity;
        this.translator = translator;
        this.callback = callback;
        this.requestId = requestId;
        this.editor = editor;
        this.span = span;
        this.original = original;
    }

    @Override
    public final void accept(Object result) {
        MainActivity activity = this.activity;
        TranslatorImpl translator = this.translator;
        ActionUtils.ActionTask callback = this.callback;
        int requestId = this.requestId;
        RichPasteEditText editor = this.editor;
        StyledTextHolder span = this.span;
        String original = this.original;
        CharSequence translated = (CharSequence) result;
        // Closing and the callback happen before the staleness check, so they also run for results
        // that are then ignored.
        translator.close();
        callback.run();
        if (activity.activeDownloads == requestId && editor == activity.bodyField) {
            // When the holder has a styled subtitle, it is appended after the translated text.
            CharSequence html = span.styledSubtitle == null ? translated : new SpannableStringBuilder(translated).append(span.styledSubtitle);
            if (!editor.getText().toString().equals(original)) Toast.makeText(activity, R.string.translation_discarded, Toast.LENGTH_LONG).show();
            else {
                StyledTextHolder copy = span;
                // If subtitle already equals original, the body is a previous translation, so
                // title keeps the earlier source text. Otherwise original becomes the new title.
                copy.title = copy.subtitle != null && copy.subtitle.equals(original) ? copy.title : original;
                copy.subtitle = html.toString();
                editor.setText(html);
                // level stores only the translated text's length, without any appended subtitle.
                copy.level = translated.length();
                activity.saveDraft();
            }
        }
    }
}
