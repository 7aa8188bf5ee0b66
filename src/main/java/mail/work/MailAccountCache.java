/*
 * Runs one of three jobs on call(), chosen by kind and fed by the untyped fields fist, second and
 * third, whose meaning changes with kind. Kind 0 reads through a WorkScheduler's WorkDatabase.
 * Kind 1 polls an account's INBOX, SPAM and custom sorting folders for new messages into a
 * TextState. Any other kind, which the three-argument constructor always sets, searches INBOX and
 * SPAM over IMAPS for messages from one sender and returns them sorted. Callers must supply fields
 * of the types each branch casts to, or call() throws ClassCastException.
 */
package mail.work;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.impl.WorkDatabase;

import app.mail.worker.AccountsCallback;

import app.ui.AccountMessage;
import app.ui.AttachmentWriter;
import app.ui.ImapSession;
import app.ui.LoginRejectedException;
import app.ui.MailAppUtils;
import app.ui.MailComparator;
import app.ui.MailMessage;
import app.ui.MailStore;
import app.ui.MailWatchIdleCheck;
import app.ui.ServerSettings;
import app.ui.TextState;

import com.rallavia.gurumail.MailWatch;
import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.SortingRules;
import com.sun.mail.imap.IMAPFolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.search.FromStringTerm;

public final class MailAccountCache implements Callable {
    /**
     * Selects the branch in call(): 0, 1, or any other value for the sender search.
     */
    public final int kind;
    /**
     * Payloads whose types depend on kind; for the sender search, fist is the MainActivity, third
     * the account email and second the sender address.
     */
    public final Object second, third,fist;

    /**
     * Fixes kind to 2, so call() takes the default sender-search branch.
     */
    public MailAccountCache(MainActivity activity, String email, String sender) {
        this.kind = 2;
        this.fist = activity;
        this.third = email;
        this.second = sender;
    }

    @Override
    public final Object call() throws IOException, MessagingException {
        switch (this.kind) {
            case 0:

                // Kind 0: second must be an ArrayList, which receives everything from
                // database.v().f(operation) before database.u().h(operation) is returned.
                WorkScheduler t = (WorkScheduler) this.fist;
                ArrayList utility = (ArrayList) this.second;
                String operation = (String) this.third;
                WorkDatabase database = t.database;
                utility.addAll(database.v().f(operation));
                return database.u().h(operation);

            case 1:
                {
                    MailWatchIdleCheck streamLogger = (MailWatchIdleCheck) this.fist;
                    AccountsCallback helper = (AccountsCallback) this.second;
                    TextState pollAccount = null;
                    // When getAsBoolean() is false, nothing is polled and call() returns null
                    // rather than an empty TextState.
                    if (streamLogger.getAsBoolean()) {
                        Worker worker = (MailWatch) helper.worker;
                        MailStore accountStore = (MailStore) helper.accountStore;
                        String email =
                                (String) this.third;

                        final ReentrantLock Lock =    MailWatch.lock  ;
                        Context ctx = worker.a;
                        // The TextState gathers per-folder results in entries and error text in
                        // buffer. It is returned even when no credentials are found, and then this
                        // branch has added nothing to it.
                        pollAccount = new TextState(email);
                        StringBuilder sbErr = pollAccount.buffer;
                        String[] result = accountStore.loadAccount(email);
                        if (result != null) {
                            // Polling order is INBOX, SPAM, then one key per sorting-rule folder
                            // from SortingRules.customFolderKey; the list is mutable so those keys
                            // can be appended.
                            List<String> foldersJv = new ArrayList<>(Arrays.asList("INBOX", "SPAM"));
                            for (Object rule : SortingRules.loadFolders(accountStore, email)) {
                                foldersJv.add(SortingRules.customFolderKey((String) rule));
                            }
                            try {
                                // One session serves every folder. Try-with-resources closes it,
                                // and failures while opening or closing it land in the outer
                                // catch.
                                try (ImapSession session = new ImapSession(result[0], result[1])) {
                                    for (String foldern : foldersJv) {
                                        // Checked before each folder, so polling stops part-way
                                        // once worker.b() returns true or the store has no
                                        // notification secret; folders already fetched stay in
                                        // entries.
                                        if (worker.b()
                                                || !accountStore.hasNotificationSecret()) {
                                            break;
                                        }
                                        try {
                                            // Each folder's new messages are stored under its key,
                                            // fetched starting from the UID recorded for that
                                            // account and folder.
                                            pollAccount.entries.put(foldern,
                                                    session.fetchNewMessages(foldern,
                                                            accountStore.getNotificationUid(email, foldern),
                                                            accountStore));
                                        } catch (Exception inner) {
                                            // Any folder failure evicts the cached account under
                                            // its lower-cased email and applies backoff, then ends
                                            // the loop, so later folders are not tried in this
                                            // call.
                                            AttachmentWriter.evictAccount(email.toLowerCase(Locale.ROOT));
                                            MailAppUtils.applyBackoffOnError(
                                                    email, inner);
                                            // Rejected credentials raise a notification and append
                                            // a fixed message instead of the per-folder detail.
                                            if (inner instanceof LoginRejectedException) {
                                                MailAppUtils.showAuthRejectedNotification(ctx, email);
                                                sbErr.append(email).append(
                                                        " · credenziali rifiutate; ");
                                                break;
                                            }
                                            // Appends, for example, "<email> · SPAM:
                                            // MessagingException; ".
                                            sbErr.append(email)
                                                    .append(" · ")
                                                    .append(foldern)
                                                    .append(": ")
                                                    .append(inner.getClass().getSimpleName())
                                                    .append("; ");
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception outer) {
                                ConcurrentHashMap cache = AttachmentWriter.accountCache;
                                AttachmentWriter.evictAccount(email.toLowerCase(Locale.ROOT));
                                MailAppUtils.applyBackoffOnError(
                                        email,
                                        outer);
                                // Unlike the inner catch, a rejected login here only notifies and
                                // adds no text to the buffer.
                                if (outer instanceof LoginRejectedException) {
                                    MailAppUtils.showAuthRejectedNotification(ctx, email);
                                } else {
                                    sbErr.append(email)
                                            .append(": ")
                                            .append(outer.getClass().getSimpleName())
                                            .append("; ");
                                }
                            }
                        }
                    }
                    return pollAccount;
                }
            default:

                // Default branch: credentials come from the activity's account store as email then
                // password; without them the call fails with an IOException.
                MainActivity activity = (MainActivity) this.fist;
                String email = (String) this.third;
                String senderEmail1 = (String) this.second;
                String[] credentials =
                        activity.accountStore.loadAccount(email);
                if (credentials == null) {
                    throw new IOException("Account non disponibile");
                }
                List<AccountMessage> accountResults = new ArrayList();
                String userEmail = credentials[0];
                String userPassword = credentials[1];
                MailStore accountStoreJv =
                        activity.accountStore;
                ServerSettings serverJv =
                        AttachmentWriter.serverSettingsFor(userEmail);
                // IMAPS with TLS and server identity checking; the connect and read timeouts are
                // 15 and 20 seconds, since javax.mail reads these values in milliseconds.
                Properties props = new Properties();
                props.put("mail.imaps.ssl.enable", "true");
                props.put("mail.imaps.ssl.checkserveridentity", "true");
                props.put("mail.imaps.connectiontimeout", "15000");
                props.put("mail.imaps.timeout", "20000");
                // The Store is built from server settings looked up by the account email; the
                // outer finally closes it only if the connection was made.
                Store Store =
                        AttachmentWriter.createStore(
                                serverJv, props, userEmail);
                List<MailMessage> foundMessages = new ArrayList();
                try {
                    AttachmentWriter.connectStore(
                            Store, serverJv, userEmail, userPassword);
                    // INBOX is opened directly by name, while SPAM goes through findFolder, and a
                    // null result skips that folder.
                    for (String folderName2 : new String[]{"INBOX", "SPAM"}) {
                        Folder folder =
                                "INBOX".equals(folderName2)
                                        ? Store.getFolder("INBOX")
                                        : AttachmentWriter.findFolder(
                                        Store, folderName2);
                        if (folder != null) {
                            try {
                                // Mode 1 is Folder.READ_ONLY, and the close(false) in finally
                                // expunges nothing.
                                folder.open(1);
                                // FromStringTerm matches a substring of the From header, so the
                                // results are rechecked below for an exact, case-insensitive
                                // address match.
                                Message[]
                                        messages =
                                        folder.search(new FromStringTerm(senderEmail1));
                                // Requests envelope, flags, UID, internal date and content info in
                                // bulk for each batch before the messages are converted.
                                FetchProfile fetchProfile = new FetchProfile();
                                fetchProfile.add(FetchProfile.Item.ENVELOPE);
                                fetchProfile.add(FetchProfile.Item.FLAGS);
                                fetchProfile.add(UIDFolder.FetchProfileItem.UID);
                                fetchProfile.add(IMAPFolder.FetchProfileItem.INTERNALDATE);
                                fetchProfile.add(FetchProfile.Item.CONTENT_INFO);
                                // fetch in batches of 50 messages
                                int i = 0;
                                while (i < messages.length) {
                                    // Batches hold at most 50 messages: with 120 hits, the fetches
                                    // cover indices 0–49, 50–99 and 100–119.
                                    int end = Math.min(i + 50, messages.length);
                                    Message[]
                                            messages1 =
                                            Arrays.copyOfRange(messages, i, end);
                                    folder.fetch(
                                            messages1,
                                            fetchProfile);
                                    for (Message msg : messages1) {
                                        MailMessage mail =
                                                AttachmentWriter.toMailMessage(
                                                        msg, false, folder);
                                        // Records the label INBOX or SPAM, not the server folder
                                        // name that findFolder resolved.
                                        mail.folder = folderName2;
                                        // Only exact sender matches are cached, have notification
                                        // state applied and are returned; substring hits such as a
                                        // longer address are dropped.
                                        if (senderEmail1.equalsIgnoreCase(mail.address)) {
                                            accountStoreJv.cacheMessage(userEmail, mail);
                                            accountStoreJv.applyNotificationState(userEmail, mail);
                                            foundMessages.add(mail);
                                        }
                                    }
                                    i = end;
                                }
                            } finally {
                                // Guarded because open may have thrown, leaving the folder closed.
                                if (folder.isOpen()) {
                                    folder.close(false);
                                }
                            }
                        }
                    }
                } finally {
                    // Also runs when connecting or searching throws; that exception still
                    // propagates out of call().
                    if (Store.isConnected()) {
                        Store.close();
                    }
                }
                // Messages from both folders are sorted together with MailComparator(1), after the
                // store is closed.
                foundMessages.sort(new MailComparator(1));
                for (MailMessage m : foundMessages) {
                    // Each result is tagged with the account email taken from the credentials.
                    accountResults.add(new AccountMessage(credentials[0], m));
                }
                return accountResults;
        }
    }

    /**
     * General constructor: the caller chooses kind, and the objects must match the casts in that
     * branch.
     */
    public MailAccountCache(Object a, Object b, Object c,int i) {
        this.kind=i;
        this.fist = a;
        this.second = b;
        this.third = c;
    }


}
