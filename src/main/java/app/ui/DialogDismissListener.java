/*
 * Reacts to a dismissal according to the which code. Codes 0 and 2 clear currentDialog, code 1
 * clears activeDialog2, and code 3 and any other code call stopSpeech. Each branch acts only if
 * the activity field still refers to the object given at construction, so dismissing an old dialog
 * leaves a newer one untouched.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;

/* Clears the activity's reference to a dialog once that dialog is dismissed. */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final int which;
    public final MainActivity activity;
    /**
     * For codes 0 to 3 this is cast to AlertDialog, and for any other code to AudioPlayer, so it
     * must be of the matching type.
     */
    public final Object dialog;

    public DialogDismissListener(MainActivity activity, Object dialog, int which) {
        this.which = which;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.which) {
            case 0:
                if (this.activity.currentDialog == ((AlertDialog) this.dialog)) {
                    this.activity.currentDialog = null;
                    return;
                }
                return;
            case 1:
                if (this.activity.activeDialog2 == ((AlertDialog) this.dialog)) {
                    this.activity.activeDialog2 = null;
                    return;
                }
                return;
            case 2:
                if (this.activity.currentDialog == ((AlertDialog) this.dialog)) {
                    this.activity.currentDialog = null;
                    return;
                }
                return;
            case 3:
                if (this.activity.activeDialog == ((AlertDialog) this.dialog)) {
                    this.activity.stopSpeech();
                    return;
                }
                return;
            default:
                // Here the stored object is compared with the activity's speechPlayer instead of a
                // dialog field.
                if (this.activity.speechPlayer == ((AudioPlayer) this.dialog)) {
                    this.activity.stopSpeech();
                    return;
                }
                return;
        }
    }
}
