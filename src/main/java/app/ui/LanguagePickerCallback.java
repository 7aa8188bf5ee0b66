/*
 * Turns a set of detected languages into a confirmation dialog. English and codes unknown to
 * LanguageCodes.lookup are dropped and the rest are sorted. The dialog is a multi-choice list with
 * a leading entry followed by one row per code, all preselected. When no usable code remains, it
 * sets pendingUids to an empty list and shows a plain message dialog instead. A failure shows a
 * long toast.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;

import callbacks.ErrorCallback;
import callbacks.ResultCallback;
import dialogs.DialogUtils;
import language.LanguageCodes;
import language.LanguageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public final class LanguagePickerCallback implements ResultCallback, ErrorCallback {

    public final MainActivity activity;

    public LanguagePickerCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onError(Exception error) {
        ExecutorService executorService = MainActivity.backgroundExecutor3;
        MainActivity mainActivity = this.activity;
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(mainActivity, 2131624004, 1).show();
    }

    @Override
    public void onResult(Object result) {
        // The result must be a Set of LanguageInfo; any other type fails at this cast or inside
        // the loop.
        Set<LanguageInfo> detectedSet = (Set) result;
        ExecutorService executorService = MainActivity.backgroundExecutor3;
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        ArrayList<String> langCodesList = new ArrayList<>();
        for (LanguageInfo languageInfo : detectedSet) {
            String code = languageInfo.code;
            if (!"en".equals(code) && LanguageCodes.lookup(code) != null) {
                langCodesList.add(code);
            }
        }
        // Sorting keeps the row order the same whatever order the set iterates in.
        Collections.sort(langCodesList);
        if (langCodesList.isEmpty()) {
            mainActivity.pendingUids = new ArrayList<>();
            new ThemedAlertBuilder(mainActivity, mainActivity).setMessage(2131624005).setPositiveButton(2131623996, new ActivityClickListener(mainActivity, 24)).setNegativeButton(2131624032, new ActivityClickListener(mainActivity, 25)).setOnCancelListener(new ActivityCancelListener(mainActivity, 10)).show();
            return;
        }
        // Row 0 is the extra leading entry, so row i+1 belongs to langCodesList.get(i). Example:
        // detected {fr, en, de} gives codes [de, fr], three rows, and checked = {true, true,
        // true}.
        int numItems = langCodesList.size() + 1;
        String[] labels = new String[numItems];
        boolean[] checked = new boolean[numItems];
        StringBuilder sb = new StringBuilder("\u2705  ");
        labels[0] = DialogUtils.appendString(mainActivity, 2131624020, sb);
        checked[0] = true;
        for (int i = 0; i < langCodesList.size(); i++) {
            int i2 = i + 1;
            labels[i2] = MailUtil.languageLabel(langCodesList.get(i), mainActivity.getCurrentLocale());
            checked[i2] = true;
        }
        // The same checked array goes to both the multi-choice listener and the positive-button
        // listener, together with langCodesList. The positive handler therefore sees the user's
        // toggles by row index.
        AlertDialog dialog = new ThemedAlertBuilder(mainActivity, mainActivity).setTitle(mainActivity.getString(2131623993) + "\n" + mainActivity.getString(2131624001)).setMultiChoiceItems(labels, checked, new MultiChoiceListener(checked, 1)).setNegativeButton(2131624032, new ActivityClickListener(mainActivity, 26)).setOnCancelListener(new ActivityCancelListener(mainActivity, 11)).setPositiveButton(2131623996, new PositiveClickListener(mainActivity, langCodesList, checked, 7)).create();
        dialog.show();
        mainActivity.styleDialog(dialog);
    }
}
