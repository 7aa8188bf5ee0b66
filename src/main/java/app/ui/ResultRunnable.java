/*
 * Applies a result on the UI thread, chosen by kind. Kind 1 stores a message's flagged state. Kind
 * 0 reports a finished backup save or restore, and after a restore it may offer to fetch models.
 * Any other kind adds or removes a set of ids in seenIds. Each path ends by redrawing, recreating
 * the activity or opening a dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ResultRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Object data;
    public final boolean success;

    /**
     * Always creates kind 1, with the message as its data.
     */
    public ResultRunnable(MainActivity activity, MailMessage mailMessage, boolean bl) {
        this.kind = 1;
        this.activity = activity;
        this.data = mailMessage;
        this.success = bl;
    }

    @Override
    public final void run() {
        int n = this.kind;
        Object object = this.data;
        boolean bl = this.success;
        MainActivity mainActivity = this.activity;
        switch (n) {
            default: {
                HashSet hashSet = (HashSet)object;
                Set set = mainActivity.seenIds;
                // A true value removes the ids from seenIds, and false adds them; the list is
                // redrawn either way.
                if (bl) {
                    set.removeAll(hashSet);
                } else {
                    set.addAll(hashSet);
                }
                mainActivity.refreshList();
                return;
            }
            case 1: {
                MailMessage mailMessage = (MailMessage)object;
                mailMessage.flagged = bl;
                // When attachments are not ready, the pending messages are submitted instead of
                // refreshing the list.
                if (mainActivity.attachmentsReady) {
                    mainActivity.refreshList();
                    return;
                }
                mainActivity.submitMessages(mainActivity.pendingMessages);
                return;
            }
            // Kind 0 falls out of the switch into the backup result code below.
            case 0: 
        }
        List[] listArray = (List[])object;
        mainActivity.lastQuery = null;
        // A true value means a save and false means a restore, which picks the toast.
        Toast.makeText(mainActivity, bl ? R.string.backup_saved : R.string.backup_restored, Toast.LENGTH_LONG).show();
        if (!bl) {
            // Element 0 holds the models to restore, and its size fills the dialog message. The
            // neutral and positive buttons both use ConfirmMoveListener, with modes 0 and 1.
            if (!listArray[0].isEmpty()) {
                List<Object> list = listArray[0];
                AlertDialog.Builder builder = androidx.activity.f_2.f(mainActivity, mainActivity, R.string.backup_restore_models);
                builder.setMessage(mainActivity.getString(R.string.backup_restore_model_count, new Object[]{list.size()})).setNegativeButton(R.string.backup_later, new DialogClickListener2(mainActivity, 10)).setNeutralButton(R.string.translation_mobile, new ConfirmMoveListener(mainActivity, list, 0)).setPositiveButton(R.string.translation_wifi, new ConfirmMoveListener(mainActivity, list, 1)).setOnCancelListener(new CancelHandler2(mainActivity, 5)).show();
                return;
            }
            // After a restore with no models, the activity is reset and recreated.
            mainActivity.resetAndRecreate();
            return;
        }
        mainActivity.refreshList();
    }

    public ResultRunnable(MainActivity activity, boolean bl, Object object, int n) {
        this.kind = n;
        this.activity = activity;
        this.success = bl;
        this.data = object;
    }
}
