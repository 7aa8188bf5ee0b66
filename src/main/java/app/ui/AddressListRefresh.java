package app.ui;

import android.app.AlertDialog;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.Arrays;

public final class AddressListRefresh implements Runnable {
    public final MainActivity activity;
    public final boolean flag;
    public final ArrayList addresses;
    public final boolean selectedOnly;
    public final AlertDialog dialog;

    public AddressListRefresh(MainActivity activity, boolean z, ArrayList arrayList, boolean z2, AlertDialog alertDialog) {
        this.activity = activity;
        this.flag = z;
        this.addresses = arrayList;
        this.selectedOnly = z2;
        this.dialog = alertDialog;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        java.util.List loc = MailAppUtils.loadTranslationTargets(activity.getSharedPreferences("appearance", 0), this.flag);
        ArrayList arrayList = this.addresses;
        arrayList.clear();
        arrayList.addAll(!this.selectedOnly || loc.isEmpty() ? Arrays.asList(MainActivity.DEFAULT_FOLDERS) : loc);
        int size = arrayList.size();
        String[] strArr = new String[size];
        for (int i = 0; i < size; i++) {
            strArr[i] = MailAppUtils.languageLabel((String) arrayList.get(i), activity.getCurrentLocale());
        }
        AlertDialog alertDialog = this.dialog;
        alertDialog.getListView().setAdapter(new LanguageAdapter(activity, activity, strArr, 1));
        java.util.List updated = MailAppUtils.loadTranslationTargets(activity.getSharedPreferences("appearance", 0), this.flag);
        String string = activity.getString(this.flag ? R.string.sending_language : R.string.receiving_language);
        StringBuilder sb = new StringBuilder();
        sb.append(string);
        sb.append("\n");
        sb.append(updated.isEmpty() ? activity.getString(R.string.detect_language) : activity.getString(R.string.target_language, new Object[]{activity.formatLanguages(updated)}));
        alertDialog.setTitle(sb.toString());
    }
}
