/*
 * Runs on a posted callback: it dismisses whatever dialog sits in slot 0 of the shared AlertDialog
 * array, then acts on the activity by action code. Code 0 sets draftSaved, 1 calls showNewsMenu,
 * and any other code calls showWriteUsDialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;

import com.rallavia.gurumail.MainActivity;


public final class DialogDismissTask implements Runnable {

  public final int action;

  public final MainActivity activity;

  public final AlertDialog[] dialogs;

  public DialogDismissTask(MainActivity activity, AlertDialog[] dialogs, int action) {
    this.action = action;
    this.activity = activity;
    this.dialogs = dialogs;
  }

  @Override
  public final void run() {
    int action1 = action;
    AlertDialog[] dialogs1 = dialogs;
    MainActivity activity1 = activity;
    switch (action1) {
      case 0:
        {
          activity1.draftSaved = true;
          // Slot 0 is read when the task runs, not when it is built, so a dialog stored there
          // later is still dismissed; an empty slot is skipped.
          Dialog dialog = dialogs1[0];
          if (dialog != null) dialog.dismiss();
          break;
        }
      case 1:
        {
          Dialog dialog1 = dialogs1[0];
          if (dialog1 != null) dialog1.dismiss();
          activity1.showNewsMenu();
          break;
        }
      default:
        {
          Dialog dialog2 = dialogs1[0];
          if (dialog2 != null) dialog2.dismiss();
          activity1.showWriteUsDialog();
          break;
        }
    }
  }
}
