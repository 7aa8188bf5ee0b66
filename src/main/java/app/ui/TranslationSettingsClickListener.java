/*
 * Two handlers for the translation settings, chosen by mode. Mode 0 clears the saved target
 * languages for incoming or outgoing mail and then runs onDone. Any other mode opens a
 * multi-choice dialog, pre-checked from the saved targets, and shares one selected set between the
 * checkbox listener and the save button listener.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.HashSet;
import java.util.Locale;

/** Resets or edits the saved translation languages. */
public final class TranslationSettingsClickListener implements View.OnClickListener {
    public final int mode;

    public final MainActivity activity;
    public final boolean outgoing;
    public final LanguagePickerRunnable onDone;


    public TranslationSettingsClickListener(MainActivity activity, boolean outgoing, LanguagePickerRunnable onDone, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.outgoing = outgoing;
        this.onDone = onDone;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                SharedPreferences.Editor editor = activity.getSharedPreferences("appearance", Context.MODE_PRIVATE).edit();
                // For incoming mail the reset also sets translation_always to false; the outgoing
                // reset only removes its target list.
                editor = outgoing ? editor.remove("translation_outgoing_targets") : editor.remove("translation_targets").putBoolean("translation_always", false);
                editor.apply();
                this.onDone.run();
                break;
            }
            default: {
                // The HashSet copy gives fast contains checks and is the mutable set passed on to
                // both dialog listeners.
                HashSet selected = new HashSet(MailAppUtils.loadTranslationTargets(this.activity.getSharedPreferences("appearance", Context.MODE_PRIVATE), outgoing));

                String[] codes = MainActivity.DEFAULT_FOLDERS;
                boolean[] checked = new boolean[codes.length];
                int i = 0;

                for (int count = codes.length; i < count; ++i) {
                    // A box is pre-checked when the code at the same position is among the saved
                    // targets.
                    checked[i] = selected.contains(codes[i]);
                }

                AlertDialog.Builder builder = androidx.activity.f_2.f(this.activity, this.activity, R.string.translation_select_languages);
                Locale locale = this.activity.getCurrentLocale2();
                String[] labels = new String[15];
                i = 0;

                // The labels come from the first 15 translationLanguages entries, named in the
                // app's current locale.
                for (int count = 15; i < count; ++i) {
                    labels[i] = MailAppUtils.languageLabel(MailAppUtils.translationLanguages[i], locale);
                }

                AlertDialog d = builder.setMultiChoiceItems(labels, checked, new ChoiceDialogListener(selected, 4)).setPositiveButton(R.string.translation_save_languages, null).setNegativeButton(R.string.back, null).create();
                // Outside touches do not close the dialog, so it is left only through a button.
                d.setCanceledOnTouchOutside(false);
                d.show();
                this.activity.styleDialog(d);
                // The positive button's listener is replaced after show(), once the button exists;
                // a listener set directly on the button keeps the dialog open unless it dismisses
                // the dialog itself.
                d.getButton(-1).setOnClickListener(new ClickActionListener2(2, this.activity, selected, this.onDone, outgoing));
                break;
            }
        }
    }
}
