/*
 * Dialog click listener that passes its stored message id, account and view to
 * activity.clearPendingOperation on whichever button it is attached to, since which is ignored.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import com.rallavia.gurumail.MainActivity;

public final class ConfirmDialogListener
        implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final long messageId;
    public final String account;
    public final View view;

    public ConfirmDialogListener(
            final MainActivity activity,
            final long messageId,
            final String account,
            final View view) {

        this.activity = activity;
        this.messageId = messageId;
        this.account = account;
        this.view = view;
    }

    @Override
    public void onClick(
            final DialogInterface dialog,
            final int which) {

        // All three values are final fields set at construction, so they reflect the moment the
        // dialog was built, not current activity state.
        activity.clearPendingOperation(
                messageId,
                account,
                view);
    }
}
