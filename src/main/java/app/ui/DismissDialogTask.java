/*
 * Runnable that dismisses the dialog stored in slot 0 of a shared AlertDialog array. Every mode
 * does the same thing. The array is held by reference, so a dialog stored into it after
 * construction is still the one dismissed.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;

import com.rallavia.gurumail.MainActivity;


public final class DismissDialogTask implements Runnable {
    public final int mode;
    public final AlertDialog[] dialogs;

    public DismissDialogTask(AlertDialog[] dialogs, int mode) {
        this.mode = mode;
        this.dialogs = dialogs;
    }

    @Override
    public final void run() {
        AlertDialog[] dialogs = this.dialogs;
        switch (mode) {
            case 0:
                {
                    Dialog dialog = dialogs[0];
                    // An empty slot is skipped, so running the task before any dialog is stored
                    // does nothing.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                break;
            default:
                {
                    Dialog dialog = dialogs[0];
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                break;
        }
    }

}
