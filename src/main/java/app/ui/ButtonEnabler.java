/*
 * Runnable that, when run, enables the positive button of the given AlertDialog, and every kind
 * value takes that same path.
 */
package app.ui;

import android.app.AlertDialog;

public final class ButtonEnabler
        implements Runnable {

    public final int kind;
    public final AlertDialog dialog;

    public ButtonEnabler(
            final AlertDialog dialog,
            final int kind) {

        this.kind = kind;
        this.dialog = dialog;
    }

    /**
     * The dialog has to be shown first, because getButton returns null until the dialog has
     * created its buttons.
     */
    @Override
    public void run() {
        switch (kind) {
            case 0:
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                break;
            default:
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
    }
}
