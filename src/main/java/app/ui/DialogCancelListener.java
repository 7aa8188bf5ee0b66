/*
 * Handles a cancelled dialog by passing the stored string to the activity. Kind 0 cancels the task
 * for that string, and any other kind finishes the pending action with both flags false.
 */
package app.ui;

import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final MainActivity activity;
    public final String value;

    public DialogCancelListener(MainActivity a1, String s, int kind) {
        this.kind = kind;
        this.activity = a1;
        this.value = s;
    }

    @Override public final void onCancel(DialogInterface dialogInterface) {
        final int i = kind;
        final MainActivity a1 = activity;
        final String s = value;
        switch (i) {
            case 0:
                a1.cancelTask(s);
                break;
            default:
                a1.finishPendingAction(s, false,false);
        }
    }
}
