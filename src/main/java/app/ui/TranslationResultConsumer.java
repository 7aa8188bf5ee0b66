/*
 * Receives the translated draft text, closes the translator and signals completion, then writes
 * the result into the editor only if the request is still current and the draft was not edited
 * meanwhile. HighlightState keeps the first source text in query, the latest translation in label,
 * and the length of the translated part in index.
 */
package app.ui;

import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.function.Consumer;

/** Apply translated text to the draft editor. */
public final class TranslationResultConsumer implements Consumer {
    public final int requestId;
    public final MainActivity activity;
    public final TranslatorImpl translator;
    public final callbacks.CallbackRunnable onFinished;
    public final MarkdownEditText editor;
    public final HighlightState state;
    public final String original;

    public TranslationResultConsumer(MainActivity activity, TranslatorImpl translator, callbacks.CallbackRunnable onFinished, int requestId, MarkdownEditText editor, HighlightState state, String original) {
        this.activity = activity;
        this.translator = translator;
        this.onFinished = onFinished;
        this.requestId = requestId;
        this.editor = editor;
        this.state = state;
        this.original = original;
    }

    @Override
    public final void accept(Object value) {
        CharSequence translated = (CharSequence) value;

        MainActivity activity = this.activity;
        // Cleanup runs before the staleness check, so the translator is closed and onFinished runs
        // even for results that are discarded.
        this.translator.close();
        this.onFinished.run();
        // A newer load or a replaced editor makes this result stale, and it is dropped without
        // notice.
        if (activity.loadGeneration != this.requestId || this.editor != activity.bodyField) {
            return;
        }

        CharSequence result;
        if (this.state.highlightedText == null) {
            result = translated;
        } else {
            result = new SpannableStringBuilder(translated).append(this.state.highlightedText);
        }

        // Comparing against the original text keeps edits made during the translation; the user
        // gets a toast instead.
        if (!this.editor.getText().toString().equals(this.original)) {
            Toast.makeText(activity, R.string.translation_draft_changed, Toast.LENGTH_LONG).show();
        } else {
            String label = this.state.label;
            // Keep the first source text when the current text is the previous translation
            this.state.query = (label != null && label.equals(this.original)) ? this.state.query : this.original;
            this.state.label = result.toString();
            this.editor.setText(result);
            // index is the translated length, which is where any appended highlighted text begins.
            this.state.index = translated.length();
            activity.saveDraft();
        }
    }
}
