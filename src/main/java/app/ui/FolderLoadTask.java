/*
 * Runs one folder fetch as a Callable so it can be handed to an executor: call() passes the store,
 * folder name, cache, account state and folder to MailSender.fetchFolder, and mode picks the
 * folder kind.
 */
package app.ui;

import java.util.concurrent.Callable;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Store;

public final class FolderLoadTask implements Callable {

    public final Store store;
    public final String folderName;
    public final MailCache cache;
    public final AccountConfig syncState;
    public final Folder folder;
    public final int mode;

    public FolderLoadTask(Store store, String folderName, MailCache cache, AccountConfig syncState, Folder folder, int mode) {
        this.mode = mode;
        this.store = store;
        this.folderName = folderName;
        this.cache = cache;
        this.syncState = syncState;
        this.folder = folder;
    }

    @Override
    public Object call() throws MessagingException {
        // Mode 0 fetches as INBOX and mode 1 as SENT. Any other value, not only 2, falls through
        // to SPAM, and the boolean passed is always false.
        switch (mode) {
            case 0:
                return MailSender.fetchFolder(store, folderName, "INBOX", cache, syncState, false, folder);
            case 1:
                return MailSender.fetchFolder(store, folderName, "SENT", cache, syncState, false, folder);
            default:
                return MailSender.fetchFolder(store, folderName, "SPAM", cache, syncState, false, folder);
        }
    }
}
