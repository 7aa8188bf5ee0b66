/*
 * Dialog cancel listener: on cancel it passes the captured message id, folder and view to
 * MainActivity.clearPendingOperation, so cancelling the dialog clears that message's pending
 * operation.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import com.rallavia.gurumail.MainActivity;


public final class ProgressCancelListener implements DialogInterface.OnCancelListener {

  public final MainActivity activity;

  public final long messageId;
  public final String folder;
  public final View view;

  public ProgressCancelListener(MainActivity activity, long messageId, String folder, View view) {
    this.activity = activity;
    this.messageId = messageId;
    this.folder = folder;
    this.view = view;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.clearPendingOperation(messageId, folder, view);
  }
}
