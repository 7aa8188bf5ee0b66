/*
 * Enables the positive button of the given dialog when run; the mode 0 branch and the default
 * branch do the same thing, so every mode value gives the same result.
 */
package app.ui;

import android.app.AlertDialog;

import com.rallavia.gurumail.MainActivity;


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
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                break;
            }
            default: {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                break;
            }
        }
    }
}
