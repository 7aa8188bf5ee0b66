/*
 * Runs one of two editor actions, picked by which constructor built it, on a shared activity,
 * StyledTextHolder and editor. Mode 0 copies the holder's title into the editor, preferring the
 * styled form, and then saves the draft. Mode 1 takes the editor's trimmed text and passes it to a
 * language consumer, either directly when exactly one target language is configured or through the
 * language picker. Both modes do nothing while the holder is hidden.
 */
package app.ui;

import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;

import java.util.List;
import java.util.concurrent.ExecutorService;

public final class ComposeRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final StyledTextHolder content;
    public final RichPasteEditText editor;

    /**
     * Sets mode 0. The two constructors differ only in argument order, and that order is what
     * selects the mode.
     */
    public ComposeRunnable(MainActivity mainActivity, StyledTextHolder body, RichPasteEditText target) {
        this.mode = 0;
        this.activity = mainActivity;
        this.content = body;
        this.editor = target;
    }

    public ComposeRunnable(MainActivity mainActivity, RichPasteEditText target, StyledTextHolder body) {
        this.mode = 1;
        this.activity = mainActivity;
        this.editor = target;
        this.content = body;
    }

    @Override
    public final void run() {
        RichPasteEditText editText = this.editor;
        StyledTextHolder bodyObj = this.content;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                if (bodyObj.hidden) return;
                CharSequence charSequence = bodyObj.title;
                if (charSequence != null) {
                    CharSequence spannableString = bodyObj.styledTitle;
                    // Falls back to the plain title when no styled title was built, so the editor
                    // still receives the title text.
                    if (spannableString == null) spannableString = charSequence;
                    editText.setText(spannableString);
                    // Saving happens only when the editor text was replaced; a null title leaves
                    // both the editor and the draft untouched.
                    mainActivity.saveDraft();
                }
                return;
            default:
                ExecutorService executorService2 = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                if (bodyObj.hidden) return;
                String strTrim = editText.getText().toString().trim();
                // Empty or whitespace-only text never reaches translation; it falls through to a
                // short toast instead.
                if (!strTrim.isEmpty()) {
                    List<String> languages = MailUtil.translationTargets(
                            mainActivity.getSharedPreferences("appearance", 0), true);
                    // The consumer holds the editor and the holder so the chosen language can be
                    // applied to them later.
                    LanguageResultConsumer listener = new LanguageResultConsumer(mainActivity, editText, bodyObj);
                    // A single configured target is used directly without showing the picker.
                    if (languages.size() == 1) listener.accept(languages.get(0));
                    else mainActivity.showLanguagePicker(listener, false, true, true);
                    return;
                }
                Toast.makeText(mainActivity, 2131624490, 0).show();
                return;
        }
    }
}
