/*
 * Routes a dialog cancel to the activity and passes the stored key along, with the kind choosing
 * which activity method is called.
 */
package app.ui;

import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;

public final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
   public final int kind;
   public final MainActivity activity;
   public final String key;

   public DialogCancelListener2(MainActivity activity, String key, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.key = key;
   }

   @Override
   public final void onCancel(DialogInterface dialogInterface) {
      String messageUid = this.key;
      MainActivity activity = this.activity;
      switch (this.kind) {
         // Kind 0 ends the pending action with both flags false. Any other kind cancels the task
         // for the key instead. The dialog argument is not used.
         case 0:
            activity.finishPendingAction(messageUid, false, false);
            return;
         default:
            activity.cancelTask(messageUid);
            return;
      }
   }
}
