package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

// UI step of AccountSyncTask: one account of the unified inbox has been fetched.
public final class SyncResultRunnable implements Runnable {
    public final MainActivity activity;
    public final AtomicBoolean cancelled;
    public final String folder;
    public final ArrayList accounts;
    public final String account;
    public final ArrayList messages;
    public final String[] credentials;

    public SyncResultRunnable(MainActivity activity, AtomicBoolean cancelled, String folder, ArrayList accounts, String account, ArrayList messages, String[] credentials) {
        this.activity = activity;
        this.cancelled = cancelled;
        this.folder = folder;
        this.accounts = accounts;
        this.account = account;
        this.messages = messages;
        this.credentials = credentials;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // only while the same unified view (folder and accounts) is shown
        if (MainActivity.isSet(cancelled) || !folder.equals(activity.currentFolder2)
                || !accounts.equals(activity.accountStore.listUnifiedAccounts())) {
            return;
        }
        String owner = credentials[0];
        activity.pendingItems.removeIf(new MessageFilter(account, 5));
        for (Object item : messages) {
            activity.pendingItems.add(new AccountMessage(owner, (MailMessage) item));
        }
        activity.pendingItems.sort(new MailComparator(5));
        activity.isLoading = activity.pendingItems.isEmpty();
        activity.reloadFolderMessages();
    }
}
