package app.ui;

import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.ExecutorService;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {

    public final MainActivity activity;
    public final boolean cancelable;

    public CancelDialogListener(MainActivity activity, boolean cancelable) {
        this.activity = activity;
        this.cancelable = cancelable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ExecutorService executor3 = MainActivity.backgroundExecutor3;
        if (cancelable) {
            activity.showCustomizeMenu();
        }
    }
}
