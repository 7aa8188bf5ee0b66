/*
 * Callable that loads one mail folder for an account into a MailCache. The folder name is first
 * mapped through SortingRules.resolveFolderName, then MailSender.loadFolder is called with the
 * resolved name, the cache, the given Folder and a false flag, and its result is returned as is.
 */
package app.ui;

import com.rallavia.gurumail.SortingRules;

import java.util.concurrent.Callable;

import javax.mail.Folder;
import javax.mail.MessagingException;

public final class FolderSyncTask implements Callable {
    public final String accountName;
    public final String folderName;
    public final MailCache store;
    public final Folder folder;

    public FolderSyncTask(String accountName, String folderName, MailCache store, Folder folder) {
        this.accountName = accountName;
        this.folderName = folderName;
        this.store = store;
        this.folder = folder;
    }

    @Override
    public final Object call() throws MessagingException {
        String resolvedName = SortingRules.resolveFolderName(folderName);
        Folder folder = this.folder;
        MailCache store = this.store;
        String accountName = this.accountName;
        return MailSender.loadFolder(accountName, resolvedName, store, folder, false);
    }

}
