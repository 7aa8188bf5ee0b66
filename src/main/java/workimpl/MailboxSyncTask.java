package workimpl;

import android.widget.Toast;

import app.ui.AttachmentWriter;
import app.ui.LoginRejectedException;
import app.ui.MailAppUtils;
import app.ui.MailOperationRunnable;
import app.ui.MailStore;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

// Sync of the shown mailbox (one account, one folder): thread "GuruMail-mailbox-sync" of startMailboxSync.
public final class MailboxSyncTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String account;
    public final String password;
    public final String folder;
    public final AtomicBoolean cancelFlag;
    public final boolean force;
    public final String key;
    public final ArrayList list;

    public MailboxSyncTask(MainActivity activity, String account, String password, String folder, AtomicBoolean cancelFlag, boolean force, String key) {
        this.mode = 0;
        this.activity = activity;
        this.account = account;
        this.password = password;
        this.folder = folder;
        this.cancelFlag = cancelFlag;
        this.force = force;
        this.key = key;
        this.list = null;
    }

    // UI thread: mode 1 shows the failure message (in password), mode 2 shows the fetched list
    public MailboxSyncTask(MainActivity activity, String key, String message, ArrayList list, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.account = null;
        this.password = message;
        this.folder = null;
        this.cancelFlag = null;
        this.force = false;
        this.key = key;
        this.list = list;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        if (mode != 0) {
            if (mode == 2) {
                // the cache loadLocalMailbox shows first
                activity.mailboxCache.put(key, list);
            }
            // only while the same mailbox is still on screen
            if (!key.equals(MainActivity.makeCacheKey(activity.accountEmail, activity.currentFolder2))) {
                return;
            }
            if (mode == 1) {
                Toast.makeText(activity, activity.getString(R.string.mail_refresh_failed) + ": " + password, Toast.LENGTH_LONG).show();
                return;
            }
            activity.messageList = new ArrayList(list);
            // an open conversation of this mailbox stays on screen
            if (activity.attachmentsReady) activity.refreshList();
            return;
        }
        try {
            if (force) {
                activity.accountStore.clearYahooAuthFailure(account);
            }
            MailStore store = activity.accountStore;
            boolean withSpam = "ALL".equals(folder) || "UNREAD".equals(folder);
            ArrayList list = AttachmentWriter.fetchMessages(account, password, folder, store, withSpam, true);
            if (MainActivity.isSet(cancelFlag)) {
                return;
            }
            activity.storeMessages(account, folder, list);
            activity.prepareAccount(account);
            activity.runOnUiThread(new MailboxSyncTask(activity, key, null, list, 2));
        } catch (Exception exception) {
            if (MainActivity.isSet(cancelFlag)) {
                return;
            }
            if (MailAppUtils.isConnectionFailure(exception)) {
                MailAppUtils.applyBackoff(account);
            }
            if (exception instanceof LoginRejectedException) {
                MailAppUtils.showAuthRejectedNotification(activity, account);
            }
            // report the innermost cause
            Throwable cause = exception;
            while (cause.getCause() != null && cause.getCause() != cause) {
                cause = cause.getCause();
            }
            String text = cause.getMessage();
            String message = (text == null || text.trim().isEmpty() ? cause.getClass().getSimpleName() : text).replaceAll("\\s+", " ").trim();
            if (message.length() > 120) {
                message = message.substring(0, 117) + "\u2026";
            }
            activity.runOnUiThread(new MailboxSyncTask(activity, key, message, null, 1));
        } finally {
            activity.runOnUiThread(new MailOperationRunnable(activity, account, folder, 3));
            activity.invalidateCacheEntry(key, force);
        }
    }
}
