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
                java.util.concurrent.ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.getClass();
                if (alertDialogArr[0] != null) {
                    alertDialogArr[0].dismiss();
                }
                java.util.concurrent.ExecutorService executorService2 = MainActivity.backgroundExecutor3;
                activity.showNewsMenu();
                return;
            default:
                java.util.concurrent.ExecutorService executorService3 = MainActivity.backgroundExecutor3;
                activity.getClass();
                if (alertDialogArr[0] != null) {
                    alertDialogArr[0].dismiss();
                }
                java.util.concurrent.ExecutorService executorService4 = MainActivity.backgroundExecutor3;
                activity.showWriteUsDialog();
                return;
        }
    }
}
