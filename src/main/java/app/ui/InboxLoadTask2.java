/*
 * Callable that loads the fixed "INBOX" folder of an account into a MailCache through
 * MailSender.loadFolder, passing the caller's Folder and boolean flag through unchanged and
 * returning the loader's result. Any MessagingException from the loader propagates to whoever runs
 * the Callable.
 */
package app.ui;

import java.util.concurrent.Callable;

import javax.mail.Folder;
import javax.mail.MessagingException;

public final class InboxLoadTask2 implements Callable {
    public final String accountName;
    public final MailCache store;
    public final Folder folder;
    public final boolean flag;

    public InboxLoadTask2(String accountName, MailCache store, Folder folder, boolean flag) {
        this.accountName = accountName;
        this.store = store;
        this.folder = folder;
        this.flag = flag;
    }

    @Override
    public final Object call() throws MessagingException {
        Folder folder = this.folder;
        boolean flag = this.flag;
        return MailSender.loadFolder(accountName, "INBOX", store, folder, flag);
    }

}
