/*
 * Passes a menu-item click, with the folder name and message the listener was built for, to one of
 * three MainActivity actions chosen by mode. Mode 0 opens the reaction picker, mode 1 forwards the
 * message, and any other value opens the quick-reply dialog. Every branch returns true, so the
 * click counts as consumed.
 */
package app.ui;

import android.view.MenuItem;

import com.rallavia.gurumail.MainActivity;


public final class MenuActionListener2 implements MenuItem.OnMenuItemClickListener {

    public final int mode;
    public final MainActivity activity;
    public final MailMessage message;
    public final String folderName;

    public MenuActionListener2(MainActivity activity, MailMessage message, String folderName, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.message = message;
        this.folderName = folderName;
    }

    /**
     * Shortcut for quick reply: it takes the folder name before the message and fixes mode at 2.
     */
    public MenuActionListener2(MainActivity activity, String folderName, MailMessage message) {
        this.mode = 2;
        this.activity = activity;
        this.folderName = folderName;
        this.message = message;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (mode) {
            case 0:
                activity.showReactionPicker(folderName, message);
                return true;
            case 1:
                activity.forwardMessage(folderName, message);
                return true;
            default:
                // Only the subject and message id reach the quick-reply dialog, not the whole
                // message.
                activity.showQuickReplyDialog(folderName, message.subject, message.messageId);
                return true;
        }
    }
}
