package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.rallavia.gurumail.MainActivity;


public final class SettingsDialogShowListener implements android.content.DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final AlertDialog alertDialog;
    public final EditText editText;
    public final EditText editText2;
    public final EditText editText3;
    public final CheckBox checkBox;

    public SettingsDialogShowListener(MainActivity activity, AlertDialog alertDialog, EditText editText, EditText editText2, EditText editText3, CheckBox checkBox) {
        this.activity = activity;
        this.alertDialog = alertDialog;
        this.editText = editText;
        this.editText2 = editText2;
        this.editText3 = editText3;
        this.checkBox = checkBox;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        MainActivity activity = this.activity;
        AlertDialog alertDialog = this.alertDialog;
        activity.styleDialog(alertDialog);
        alertDialog.getButton(-1).setOnClickListener(new MailActionListener(activity, this.editText, this.editText2, this.editText3, this.checkBox, alertDialog, 2));
        alertDialog.getButton(-3).setOnClickListener(new ActionDialogListener(activity, alertDialog, 1));
    }
}
