/*
 * Switches the main activity to an account once its cached message list is available. It clears
 * login drafts, sets the account address and name, selects INBOX, installs the list from the
 * shared reference, resets the page size to 40 and restores folder state. Outside multi-account
 * mode it then marks loading, calls maybeRequestNotifications and starts a mailbox sync. Both mode
 * values run identical steps.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class FolderLoadRunnable implements Runnable {
    public final int mode;

    public final String account;

    public final String folder;

    public final AtomicReference result;

    public final MainActivity activity;

    public FolderLoadRunnable(MainActivity activity, String account, String scopeKey, AtomicReference result, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.account = account;
        this.folder = scopeKey;
        this.result = result;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        AtomicReference targetFolder = this.result;
        // The locals are crossed against the field names: the account argument ends up in
        // accountEmail and the scopeKey argument ends up in accountName.
        String email = this.folder;
        String folder = this.account;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.clearLoginDrafts();
                activity.accountEmail = folder;
                activity.accountName = email;
                activity.currentFolder2 = "INBOX";
                List list = (List) targetFolder.get();
                // When the reference holds null, an empty list is installed so that messageList is
                // not left null.
                activity.messageList = list != null ? list : new ArrayList();
                activity.pageSize = 40;
                boolean multiAccountMode = activity.multiAccountMode;
                // isLoading is set only when a sync follows; in multi-account mode no sync starts
                // here, so the flag stays false.
                activity.isLoading = !multiAccountMode;
                // Folder state is restored before the multi-account early return, so it is
                // restored on both paths.
                activity.restoreFolderState();
                if (multiAccountMode) {
                    return;
                }
                activity.maybeRequestNotifications();
                activity.startMailboxSync(false);
                return;
            default:
                activity.clearLoginDrafts();
                activity.accountEmail = folder;
                activity.accountName = email;
                activity.currentFolder2 = "INBOX";
                list = (List) targetFolder.get();
                activity.messageList = list != null ? list : new ArrayList();
                activity.pageSize = 40;
                multiAccountMode = activity.multiAccountMode;
                activity.isLoading = !multiAccountMode;
                activity.restoreFolderState();
                if (multiAccountMode) {
                    return;
                }
                activity.maybeRequestNotifications();
                activity.startMailboxSync(false);
                return;
        }
    }
}
