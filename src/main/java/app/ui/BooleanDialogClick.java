/*
 * Dialog button listener that reports a fixed answer to a ChoiceCallback. Mode 0 sends
 * Boolean.FALSE and every other mode sends Boolean.TRUE, whatever button index the dialog passes
 * in.
 */
package app.ui;

import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;


public final class BooleanDialogClick implements DialogInterface.OnClickListener {
    public final int mode;
    public final ChoiceCallback callback;

    public BooleanDialogClick(ChoiceCallback callback, int i) {
        this.mode = i;
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                this.callback.accept(Boolean.FALSE);
                break;
            default:
                this.callback.accept(Boolean.TRUE);
                break;
        }
    }
}
