/*
 * Handles a tap in the translation language picker: it reads the chosen language code, then either
 * hands it straight to the callback or asks whether to save it as the preferred target. The direct
 * path needs a callback, more than one saved target and allowSave; in every other case a question
 * dialog offers to always use the language or to use it just once.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Choose a translation target language. */
public final class TranslateLanguageListener implements AdapterView.OnItemClickListener {
    public final ArrayList languages;
    public final boolean outgoing;
    public final Consumer callback;
    public final AlertDialog dialog;
    public final boolean allowSave;
    public final LanguagePickerRunnable helper;
    public final MainActivity activity;

    public TranslateLanguageListener(MainActivity activity, ArrayList languages, boolean outgoing, Consumer callback, AlertDialog dialog, boolean allowSave, LanguagePickerRunnable helper) {
        this.activity = activity;
        this.languages = languages;
        this.outgoing = outgoing;
        this.callback = callback;
        this.dialog = dialog;
        this.allowSave = allowSave;
        this.helper = helper;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int i, long id) {
        // The tapped position indexes the same list that was used to build the picker rows.
        String key = ((String) languages.get(i));
        SharedPreferences preferences = this.activity.getSharedPreferences("appearance", 0);
        List targets = MailAppUtils.loadTranslationTargets(preferences, this.outgoing);
        Consumer callback = this.callback;
        // The picker is closed only when a callback exists; without one it stays open under the
        // save question.
        if (callback != null) {
            this.dialog.dismiss();
        }

        if (callback != null && targets.size() > 1 && this.allowSave) {
            callback.accept(key);
        } else {
            // The negative button reads Cancel when there is no callback and Only this email
            // otherwise; both pass the key to DialogActionListener with mode 4.
            AlertDialog d = (new ActivityAlertBuilder(this.activity, this.activity)).setTitle(this.outgoing ? R.string.translation_outgoing_preference : R.string.translation_preference).setMessage(this.activity.getString(R.string.translation_save_question, MailAppUtils.languageLabel(key, this.activity.getCurrentLocale2()))).setPositiveButton(R.string.translation_always_use, new AppearanceChoiceListener(this.activity, this.outgoing, key, this.helper, callback)).setNegativeButton(callback == null ? R.string.cancel : R.string.translation_only_this_email, new DialogActionListener(callback, 4, key)).create();
            // Outside touches cannot dismiss the question, so the user must choose with a button.
            d.setCanceledOnTouchOutside(false);
            d.show();
            this.activity.styleDialog(d);
        }
    }
}
