/*
 * Runs a stored Runnable when a dialog is cancelled. The kind field picks the cast applied before
 * running: 0, 1 and 2 are handled explicitly, and any other value is treated as a
 * CallbackRunnable.
 */
package app.ui;

import android.content.DialogInterface;

import callbacks.CallbackRunnable;
import mail.work.ActionRunnable;

public final class CancelDispatcher implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Runnable task;

    public CancelDispatcher(int kind, Runnable task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int kind = this.kind;
        Runnable runnable = this.task;
        // Every branch ends in run(). A task whose class does not match the cast for its kind
        // throws ClassCastException at cancel time rather than at construction.
        switch (kind) {
            case 0:
                {
                    ActionRunnable action = (ActionRunnable) runnable;
                    action.run();
                    return;
                }
            case 1:
                {
                    runnable.run();
                    return;
                }
            case 2:
                {
                    MainTask mainTask = (MainTask) runnable;
                    mainTask.run();
                    return;
                }
            default:
                {
                    CallbackRunnable callback = (CallbackRunnable) runnable;
                    callback.run();
                    return;
                }
        }
    }
}
