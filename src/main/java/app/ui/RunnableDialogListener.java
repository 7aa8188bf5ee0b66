/*
 * Dialog button listener that runs the stored Runnable on each click, whichever button was
 * pressed. Both branches of the mode switch run it.
 */
package app.ui;

import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;


public final class RunnableDialogListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Runnable action;

    public RunnableDialogListener(int mode, Runnable action) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                action.run();
                return;
            default:
                action.run();
                return;
        }
    }
}
