/*
 * Dialog click handler that reopens the customize menu through the activity only when built with
 * reloadAfterConfirm true; otherwise the click does nothing, and the button index is ignored.
 */
package app.ui;

import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public final boolean reloadAfterConfirm;

    public ConfirmClickListener(MainActivity mainActivity, boolean reloadAfterConfirm) {
        this.activity = mainActivity;
        this.reloadAfterConfirm = reloadAfterConfirm;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.reloadAfterConfirm) {
            this.activity.showCustomizeMenu();
        }
    }
}
