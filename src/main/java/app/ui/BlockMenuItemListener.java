/*
 * Menu action that flips whether a contact is blocked for the current account. It stores the new
 * flag in the account store's message preferences, confirms the change with a toast and redraws
 * the mailbox list.
 */
package app.ui;

import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

public final class BlockMenuItemListener implements android.view.MenuItem.OnMenuItemClickListener {
    public final String folder;
    public final boolean blocked;
    public final MainActivity activity;

    public BlockMenuItemListener(MainActivity activity, String folder, boolean blocked) {
        this.activity = activity;
        this.folder = folder;
        this.blocked = blocked;
    }

    @Override
    public final boolean onMenuItemClick(android.view.MenuItem item) {
        MainActivity activity = this.activity;
        MailStore store = activity.accountStore;
        String email = activity.accountEmail;
        boolean blocked = this.blocked;
        // The stored value is the inverse of the flag captured at construction, so a listener
        // built with blocked true unblocks. The key combines the current account email with the
        // folder field, and apply writes asynchronously.
        store.messagePrefs.edit().putBoolean(MailStore.blockedContactKey(email, folder), !blocked).apply();
        Toast.makeText(activity, blocked ? R.string.mail_unblocked : R.string.mail_blocked, Toast.LENGTH_LONG).show();
        activity.renderMailboxList();
        return true;
    }
}
