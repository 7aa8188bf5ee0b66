package app.ui;

import android.app.AlertDialog;

import com.rallavia.gurumail.MainActivity;

public final class DialogAction2 implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final AlertDialog[] dialogs;

    public DialogAction2(MainActivity activity, AlertDialog[] dialogArr, int i) {
        this.action = i;
        this.activity = activity;
        this.dialogs = dialogArr;
    }

    @Override
    public final void run() {
        AlertDialog[] alertDialogArr = this.dialogs;
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.draftSaved = true;
                if (alertDialogArr[0] != null) {
                    alertDialogArr[0].dismiss();
                    return;
                }
                return;
            case 1:
                activity.getClass();
                if (alertDialogArr[0] != null) {
                    alertDialogArr[0].dismiss();
                }
                activity.showNewsMenu();
                return;
            default:
                activity.getClass();
                if (alertDialogArr[0] != null) {
                    alertDialogArr[0].dismiss();
                }
                activity.showWriteUsDialog();
                return;
        }
    }
}
