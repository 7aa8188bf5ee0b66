/*
 * Click handler with two roles chosen by which. Code 0 resets the saved translation targets in the
 * "appearance" preferences and runs the refresher. Any other code opens a multi-choice dialog of
 * translation languages. The outgoing flag chooses whether incoming or outgoing targets are
 * affected. The dialog's Save button is wired after show to a SaveClickListener that shares the
 * selected set with the checkbox listener.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

import com.rallavia.gurumail.MainActivity;

import dialogs.DialogUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class TranslationClickListener implements View.OnClickListener {

    public final int which;
    public final MainActivity activity;
    public final boolean outgoing;
    public final Refresher refresher;

    public TranslationClickListener(MainActivity activity, boolean outgoing, Refresher refresher, int which) {
        this.which = which;
        this.activity = activity;
        this.outgoing = outgoing;
        this.refresher = refresher;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.which) {
            case 0:
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                SharedPreferences.Editor edit = this.activity.getSharedPreferences("appearance", 0).edit();
                boolean outgoing = this.outgoing;
                // The key is removed rather than written empty. For incoming targets the
                // translation_always flag is also set to false. apply writes asynchronously, and
                // the refresher runs right after it.
                SharedPreferences.Editor removeKey = edit.remove(outgoing ? "translation_outgoing_targets" : "translation_targets");
                if (!outgoing) {
                    removeKey.putBoolean("translation_always", false);
                }
                removeKey.apply();
                this.refresher.run();
                return;
            default:
                ExecutorService executorService2 = MainActivity.backgroundExecutor3;
                MainActivity mainActivity = this.activity;
                mainActivity.getClass();
                boolean isOutgoing = this.outgoing;
                // A mutable copy of the stored targets: the checkbox listener changes it and the
                // save listener receives it.
                HashSet selected = new HashSet<>(MailUtil.getTranslationTargets(mainActivity.getSharedPreferences("appearance", 0), isOutgoing));
                String[] codes = MainActivity.translationLanguages;
                int length = codes.length;
                boolean[] checked = new boolean[length];
                for (int i = 0; i < length; i++) {
                    // Checked states come from MainActivity.translationLanguages by index, while
                    // labels come from the first 15 entries of MailUtil.languageCodes. Rows line
                    // up only when both lists hold the same codes in the same order.
                    checked[i] = selected.contains(codes[i]);
                }
                AlertDialog.Builder builder = DialogUtils.createBuilder(mainActivity, mainActivity, 2131624507);
                Locale locale = mainActivity.getCurrentLocale();
                String[] labels = new String[15];
                for (int i = 0; i < 15; i++) {
                    labels[i] = MailUtil.languageLabel(MailUtil.languageCodes[i], locale);
                }
                AlertDialog dialog = builder.setMultiChoiceItems(labels, checked, new MultiChoiceListener(selected, 2)).setPositiveButton(2131624505, null).setNegativeButton(2131623988, null).create();
                // A touch outside the dialog does not discard the user's choices.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                mainActivity.styleDialog(dialog);
                // Button -1 is BUTTON_POSITIVE. It can only be fetched once the dialog is shown. A
                // listener set directly on the button replaces the builder's automatic dismiss, so
                // clicking Save no longer closes the dialog by itself.
                dialog.getButton(-1).setOnClickListener(new SaveClickListener(2, mainActivity, selected, this.refresher, isOutgoing));
                return;
        }
    }
}
