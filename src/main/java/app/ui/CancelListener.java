/*
 * Runs the stored action when a dialog is cancelled, first casting it to the task type that kind
 * selects. Kind 0 casts to ActionRunnable, kind 1 runs it as a plain Runnable, kind 2 casts to
 * MainTask, and any other kind casts to CallbackRunnable.
 */
package app.ui;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {

    public final int kind;
    public final Runnable action;

    public CancelListener(int kind, Runnable action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Every branch ends in run(). In kinds 0 and 2 and in the default branch, the cast throws
        // ClassCastException if the constructor was given an action of a different type.
        switch (kind) {
            case 0: {
                mail.work.ActionRunnable action = (mail.work.ActionRunnable) this.action;
                action.run();
                return;
            }
            case 1: {
                Runnable r = this.action;
                r.run();
                return;
            }
            case 2: {
                MainTask action = (MainTask) this.action;
                action.run();
                return;
            }
            default: {
                callbacks.CallbackRunnable task = (callbacks.CallbackRunnable) this.action;
                task.run();
                return;
            }
        }
    }
}
