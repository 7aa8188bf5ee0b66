/*
 * Moves a quick reply one place up or down by calling the activity's moveQuickReply with a step of
 * -1 or +1, a follow-up callback and the dialog held in a one-element array.
 */
package app.ui;

import android.app.AlertDialog;

import com.rallavia.gurumail.MainActivity;

public final class DialogAction implements Runnable {
    public final int actionType;
    public final MainActivity activity;
    public final int arrayKey;
    public final Runnable callback;
    /**
     * Slot 0 is read when the action runs, not when it is built, so the dialog can be stored there
     * after this action is created.
     */
    public final AlertDialog[] arrayValue;

    public DialogAction(MainActivity activity, int arrayKey, Runnable callback, AlertDialog[] arrayValue, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
        this.arrayKey = arrayKey;
        this.callback = callback;
        this.arrayValue = arrayValue;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        Runnable callback = this.callback;
        // Type 0 passes a step of -1, and every other value passes +1.
        switch (this.actionType) {
            case 0:
                MainActivity.backgroundExecutor3.getClass();
                activity.moveQuickReply(this.arrayKey, -1, callback, this.arrayValue[0]);
                return;
            default:
                MainActivity.backgroundExecutor3.getClass();
                activity.moveQuickReply(this.arrayKey, 1, callback, this.arrayValue[0]);
                return;
        }
    }
}
