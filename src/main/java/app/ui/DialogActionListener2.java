/*
 * Dispatches a dialog click by kind: kinds 1 and 2 open the quick-reply editor or list, kind 0
 * runs the stored action, and any other kind opens the color menu. The action is passed on so the
 * next screen can use it.
 */
package app.ui;

import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;


public final class DialogActionListener2
implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Runnable action;

    public DialogActionListener2(int n, MainActivity mainActivity, Runnable runnable) {
        this.kind = n;
        this.activity = mainActivity;
        this.action = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        int n2 = this.kind;
        Runnable runnable = this.action;
        MainActivity mainActivity = this.activity;
        switch (n2) {
            default: {
                mainActivity.showColorMenu(runnable);
                return;
            }
            case 2: {
                mainActivity.showQuickRepliesDialog(runnable);
                return;
            }
            case 1: {
                // An index of -1 is passed to editQuickReply.
                mainActivity.editQuickReply(-1, runnable);
                return;
            }
            // Kind 0 falls out of the switch to the check below, so the action runs only when
            // attachmentsReady is set.
            case 0: 
        }
        if (mainActivity.attachmentsReady) {
            runnable.run();
        }
    }
}
