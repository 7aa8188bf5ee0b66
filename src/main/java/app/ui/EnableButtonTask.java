package app.ui;

import android.app.AlertDialog;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.ExecutorService;

public final class EnableButtonTask implements Runnable {
    public final int mode;
    public final AlertDialog dialog;

    public EnableButtonTask(android.app.AlertDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        AlertDialog dialog = this.dialog;
        switch (this.mode) {
            case 0: {
                ExecutorService backgroundExecutor3 = MainActivity.backgroundExecutor3;
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                break;
            }
            default: {
                ExecutorService backgroundExecutor32 = MainActivity.backgroundExecutor3;
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                break;
            }
        }
    }
}
