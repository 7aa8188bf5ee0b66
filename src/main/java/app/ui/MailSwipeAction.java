/*
 * Runs one of three message actions chosen by mode. Mode 0 applies the configured right-swipe
 * action to one message: update its read state, archive it, or trash it, after resolving the
 * account that owns it. Mode 1 clears the flag on the message's view holder and refreshes its
 * translation view. Any other mode moves the message to TRASH, or deletes it permanently if it is
 * already there.
 */
package app.ui;

import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.Collections;

public final class MailSwipeAction implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public final MailMessage message;
    public MailSwipeAction(MainActivity activity, MailMessage message, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.message = message;


    }

    @Override
    public void run() {
        int mode = this.mode;
        MainActivity activity = this.activity;
        MailMessage message = this.message;
        String folder;

        switch (mode){
            case 0:
                String account;
                String[] account_data;
                // Swipes do nothing while selection mode is active.
                if (activity.selectionMode) return;
                int action = activity.getSharedPreferences("appearance", 0).getInt("swipe_right", 0);
                // Stored values outside 0..3 fall back to 0, which means no action. For example, a
                // stored 5 becomes 0 and the swipe returns at once.
                if (action < 0 || action > 3) action = 0;
                if (action == 0) return;
                // In the multi-folder view each message maps to its own account; otherwise the
                // active account is used. A missing mapping gives null, which ends in the toast
                // below.
                account = activity.isMultiFolder()
                        ? activity.messageAccounts.get(message)
                        : activity.accountEmail;
                account_data = account == null ? null : activity.accountStore.loadAccount(account);
                if (account_data == null) {
                    Toast.makeText(activity, R.string.account_unavailable, Toast.LENGTH_LONG).show();
                    break;
                }
                // Action 1 passes the message's current unread flag to setMessagesReadState.
                // Action 2 moves the message to ARCHIVE and action 3 to TRASH through
                // putFolderEntry.
                if (action == 1) {
                    activity.setMessagesReadState(
                            account, account_data[1], Collections.singletonList(message), message.unread);
                } else {
                    folder = action == 2 ? "ARCHIVE" : "TRASH";
                    activity.putFolderEntry(
                            account, account_data[1], folder, Collections.singletonList(message));
                }
                break;
            case 1: {
                ChatViewHolder attachment = activity.resolveAccountState(message);
                attachment.flag = false;
                activity.updateTranslationView(attachment);
                break;
            }
            default: {
                // Messages without a positive uid are left untouched.
                if (message.uid <= 0) return;
                // A message already in TRASH gets DELETE_FOREVER instead, so a second delete
                // removes it for good.
                folder = "TRASH".equals(message.folder)
                        ? "DELETE_FOREVER" : "TRASH";
                activity.forwardMessage(folder, message);
                break;
            }
        }
    }
}
