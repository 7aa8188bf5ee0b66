/*
 * Handles a tap on an attachment. The constructor's argument order sets the mode. Mode 0 always
 * saves the attachment. Mode 1 saves attachments that are not viewable. For viewable ones it works
 * out which account owns the message and its credentials, then runs a ConnectTask through the
 * activity. A callback is paired with that task, and a one-slot byte array is given to both of
 * them. If no credentials can be found, a toast is shown instead.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import androidx.emoji2.text.l_2;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

public final class MailClickAction implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final MailItem item;
    public final MailMessage mailRef;

    /**
     * Mode 0 constructor: the message comes before the item, and a click only saves the
     * attachment.
     */
    public MailClickAction(MainActivity activity, MailMessage mailRef,
            MailItem item) {
        this.mode = 0;
        this.activity = activity;
        this.mailRef = mailRef;
        this.item = item;
    }

    /**
     * Mode 1 constructor: the item comes before the message, and a click opens a viewable
     * attachment through a fetch, or saves any other kind.
     */
    public MailClickAction(MainActivity activity, MailItem item,
            MailMessage mailRef) {
        this.mode = 1;
        this.activity = activity;
        this.item = item;
        this.mailRef = mailRef;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
        case 0:
            activity.saveAttachment(mailRef, item);
            break;
        default:
            if ((MainActivity.isViewableAttachment(item))) {
                // One-slot array shared by the connect task and the callback created below.
                byte[][] holder = new byte[1][];

                // The active account is used directly only in single-account, single-folder view.
                // Otherwise the message's own account is looked up, and a missing entry falls back
                // to the active account.
                String accountEmail = (!activity.multiAccountMode && !activity.isMultiFolder()
                        ? activity.accountEmail
                        : activity.messageAccounts.get(mailRef));
                if (accountEmail == null) accountEmail = activity.accountEmail;

                String[] account = (activity.accountStore == null
                        ? null
                        : activity.accountStore.loadAccount(accountEmail));

                // With no stored entry, the activity's own fields still serve for the active
                // account; any other account has no source and ends in the toast below.
                if (account == null
                        && accountEmail.equalsIgnoreCase(activity.accountEmail)) {
                    account = new String[] {
                            activity.accountEmail,
                            activity.accountName
                    };
                }

                if (account == null) {
                    Toast.makeText(activity, R.string.account_unavailable,
                            Toast.LENGTH_LONG).show();
                } else {
                    // account[0] and account[1] are read as email and password, so loadAccount
                    // must return at least two elements.
                    final String email = account[0];
                    final String password = account[1];
                    ConnectTask op = new ConnectTask(activity, email, password, mailRef, item, holder);
                    l_2 cb = new l_2(activity, item, holder, 9);
                    activity.runMailOperation(op, cb, null, null);
                }
            } else {
                activity.saveAttachment(mailRef, item);
            }
            break;
        }
    }
}
