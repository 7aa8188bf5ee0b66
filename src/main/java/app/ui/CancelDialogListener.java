/*
 * Reopens the customize menu when a dialog is cancelled, for example by a back press or a touch
 * outside. This happens only if the listener was built with cancelable true; otherwise cancelling
 * does nothing more.
 */
package app.ui;

import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;


public final class CancelDialogListener implements DialogInterface.OnCancelListener {

    public final MainActivity activity;
    public final boolean cancelable;

    public CancelDialogListener(MainActivity activity, boolean cancelable) {
        this.activity = activity;
        this.cancelable = cancelable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelable) {
            activity.showCustomizeMenu();
        }
    }
}
