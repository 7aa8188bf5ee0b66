/*
 * Dialog cancel listener whose behaviour is picked by mode. With mode 0 it runs the stored action
 * only if the activity's attachmentsReady flag is set at cancel time, and otherwise does nothing.
 * Any other mode passes the action to showColorMenu instead of running it.
 */
package app.ui;

import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;


public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final MainActivity activity;
    public final int mode;
    public final Runnable action;

    public CancelHandler(int i, MainActivity mainActivity, Runnable runnable) {
        this.mode = i;
        this.activity = mainActivity;
        this.action = runnable;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                if (this.activity.attachmentsReady) {
                    this.action.run();
                    break;
                }
                break;
            default:
                this.activity.showColorMenu(this.action);
                break;
        }
    }
}
