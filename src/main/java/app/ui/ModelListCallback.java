/*
 * Receives the result of the installed-model query started by the backup contents dialog. On
 * success it keeps each model code except "en" and codes for which t3.a_2.a returns null, then
 * sorts them. With no codes left, it clears the export selection and asks whether to continue.
 * Otherwise it shows a multi-choice list, all checked, whose confirm button passes the codes and
 * checks to ConfirmEmptyListener mode 6. A failure only shows a toast.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public final class ModelListCallback implements app.tasks.OnSuccessListener, app.tasks.OnFailureListener {
    public final MainActivity activity;

    public ModelListCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onSuccess(Object object) {
        Set set = (Set)object;
        ArrayList arrayList = new ArrayList();
        for (t3.b_2 model : (Set<t3.b_2>)set) {
            String string2 = model.c;
            if ("en".equals(string2) || t3.a_2.a(string2) == null) continue;
            arrayList.add(string2);
        }
        // Sorting fixes the row order, and mode 6 indexes this same list by row.
        Collections.sort(arrayList);
        MainActivity mainActivity = this.activity;
        if (arrayList.isEmpty()) {
            // The selection is emptied before the dialog opens, so continuing exports no models.
            mainActivity.exportSelection = new ArrayList();
            new ActivityAlertBuilder(mainActivity, mainActivity).setMessage(R.string.backup_no_models).setPositiveButton(R.string.backup_continue, new MenuClickListener(mainActivity, 0)).setNegativeButton(R.string.cancel, new MenuClickListener(mainActivity, 1)).setOnCancelListener(new CancelHandler2(mainActivity, 12)).show();
            return;
        }
        // The arrays are one longer than the code list. For 3 codes there are 4 rows, and the
        // codes sit at indexes 1 to 3, an offset that mode 6 undoes.
        String[] stringArray = new String[arrayList.size() + 1];
        boolean[] blArray = new boolean[stringArray.length];
        // entry 0 is the select-all row
        stringArray[0] = androidx.activity.f_2.k(mainActivity, R.string.backup_select_all, new StringBuilder("\u2705  "));
        blArray[0] = true;
        int n = 0;
        while (n < arrayList.size()) {
            stringArray[n + 1] = MailAppUtils.languageLabel((String)arrayList.get(n), mainActivity.getCurrentLocale2());
            blArray[n + 1] = true;
            ++n;
        }
        AlertDialog alertDialog = new ActivityAlertBuilder(mainActivity, mainActivity).setTitle(mainActivity.getString(R.string.backup_choose_models) + "\n" + mainActivity.getString(R.string.backup_model_note)).setMultiChoiceItems(stringArray, blArray, new ChoiceDialogListener(blArray, 3)).setNegativeButton(R.string.cancel, new MenuClickListener(mainActivity, 2)).setOnCancelListener(new CancelHandler2(mainActivity, 13)).setPositiveButton(R.string.backup_continue, new ConfirmEmptyListener(mainActivity, arrayList, blArray, 6)).create();
        alertDialog.show();
        mainActivity.styleDialog(alertDialog);
    }

    @Override
    public void onFailure(Exception exception) {
        MainActivity mainActivity = this.activity;
        Toast.makeText(mainActivity, R.string.backup_models_unavailable, Toast.LENGTH_LONG).show();
    }
}
