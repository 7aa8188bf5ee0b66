package app.ui;

import com.sun.mail.imap.IMAPFolder;

import java.util.Locale;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Holds the per-user gate from construction until close(). Every successfully built session must
 * be closed exactly once, or later syncs for the same user block forever.
 */
public final class ImapSession implements AutoCloseable {

    public final Gate cache;
    public final StoreSession connection;
    public final ServerSettings config;
    public final String user;
    public final Store store;
    public final String password;

    public ImapSession(String user, String password) throws MessagingException {
        this.user = user;
        this.password = password;
        this.config = AttachmentWriter.loadServerSettings(user);
        // Gates are keyed by lower-cased user, so "Bob@x" and "bob@x" share one gate and never
        // sync at the same time. Locale.ROOT keeps the mapping independent of the device language.
        this.cache = (Gate) AttachmentWriter.gates.computeIfAbsent(user.toLowerCase(Locale.ROOT), new ObjectFactory(13));
        try {
            this.cache.acquire();
        } catch (InterruptedException err) {
            // Restores the interrupt flag so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            throw new MessagingException("Attesa della sincronizzazione interrotta.", err);
        }
        try {
            this.connection = AttachmentWriter.openStoreSession(user, password, this.config);
        } catch (Exception err) {
            // A throwing constructor means close() is never called, so the gate acquired above has
            // to be released here.
            this.cache.release();
            throw err;
        }
        this.store = this.connection.store;
    }

    /**
     * Reconnects if needed, then scans the newest 25 messages of one folder. Unread ones with a
     * UID above lastSeenUid count as new and are marked for notification.
     */
    public final MessageListState fetchNewMessages(String folderName, long lastSeenUid, MailStore mailStore) throws MessagingException {
        if (!this.store.isConnected()) {
            try {
                AttachmentWriter.connectStore(this.store, this.config, this.user, this.password);
            } catch (AuthenticationFailedException exc) {
                if (AttachmentWriter.isYahooAuthFailure(this.user, this.config)) {
                    throw new YahooAuthException(this.user, exc);
                }
                throw exc;
            }
        }
        // The full folder list is fetched once per store and kept in folderLists. INBOX never
        // needs it.
        if (!"INBOX".equals(folderName) && !AttachmentWriter.folderLists.containsKey(this.store)) {
            AttachmentWriter.folderLists.put(this.store, this.store.getDefaultFolder().list("*"));
        }
        MessageListState result = new MessageListState();
        result.firstUid = lastSeenUid;
        Folder folder = "INBOX".equals(folderName) ? this.store.getFolder("INBOX") : AttachmentWriter.findFolder(this.store, folderName);
        // Missing folder: firstUid stays at lastSeenUid and nothing is pending.
        if (folder == null) {
            return result;
        }
        try {
            // Mode 1 is Folder.READ_ONLY, so scanning does not change message flags on the server.
            folder.open(1);
            UIDFolder uidFolder = (UIDFolder) folder;
            long validity = uidFolder.getUIDValidity();
            long nextUid = uidFolder.getUIDNext();
            // lastUid carries the folder's UIDVALIDITY, not a message UID.
            result.lastUid = validity;
            // -1 when nothing is stored yet. The check below needs a positive value, so a first
            // run never triggers the reset.
            long previousValidity = mailStore.messagePrefs.getLong("notification_uidvalidity_" + this.user.toLowerCase(Locale.ROOT) + "_" + folderName, -1);
            // A changed UIDVALIDITY invalidates the stored UID, so restart from the server's next UID.
            if (previousValidity > 0 && previousValidity != validity) {
                if (nextUid > 0) {
                    // Example: UIDNEXT 120 gives a baseline of 119, so messages already in the
                    // folder are not announced.
                    lastSeenUid = nextUid - 1;
                }
                result.firstUid = lastSeenUid;
            }
            if (nextUid > 0) {
                // firstUid never drops below UIDNEXT-1. For example, a stored value of 50 and
                // UIDNEXT 120 give 119.
                result.firstUid = Math.max(result.firstUid, nextUid - 1);
            }
            int count = folder.getMessageCount();
            if (count > 0) {
                // At most the last 25 messages: 100 messages gives 76..100, and 10 messages gives
                // 1..10.
                Message[] messages = folder.getMessages(Math.max(1, count - 24), count);
                FetchProfile profile = new FetchProfile();
                profile.add(UIDFolder.FetchProfileItem.UID);
                profile.add(FetchProfile.Item.ENVELOPE);
                profile.add(FetchProfile.Item.FLAGS);
                profile.add(IMAPFolder.FetchProfileItem.INTERNALDATE);
                profile.add(FetchProfile.Item.CONTENT_INFO);
                profile.add("Message-ID");
                folder.fetch(messages, profile);
                // Walks newest first, so the caps on pending keep the most recent messages.
                for (int i = messages.length - 1; i >= 0; i--) {
                    Message msg = messages[i];
                    long messageUid = ((UIDFolder) folder).getUID(msg);
                    result.firstUid = Math.max(result.firstUid, messageUid);
                    Address[] addrs = msg.getFrom();
                    // Sender is "" when From is missing or not an internet address. The
                    // blocked-contact lookup then uses "".
                    String from = (addrs == null || addrs.length <= 0 || !(addrs[0] instanceof InternetAddress))
                            ? "" : ((InternetAddress) addrs[0]).getAddress();
                    if (!mailStore.messagePrefs.getBoolean(MailStore.blockedContactKey(this.user, from), false) && !msg.isSet(Flags.Flag.SEEN)) {
                        MailMessage summary = AttachmentWriter.toMailMessage(msg, false, folder);
                        mailStore.applyNotificationState(this.user, summary);
                        if (summary.unread) {
                            result.pageSize++;
                            // A negative lastSeenUid means there is no baseline, so nothing is
                            // marked for notification.
                            boolean eligible = lastSeenUid >= 0 && messageUid > lastSeenUid;
                            if (eligible) {
                                result.pageCount++;
                            }
                            // pageSize and pageCount count every unread message, but only the
                            // first 10 go into pending.
                            if (result.pending.size() < 10) {
                                summary.folder = folderName;
                                summary.notify = eligible;
                                summary.messageId = msg instanceof MimeMessage ? ((MimeMessage) msg).getMessageID() : null;
                                mailStore.markArrival(this.user, summary);
                                // Body previews are fetched for at most three pending entries. A
                                // failed fetch keeps the existing preview.
                                if (eligible && !AttachmentWriter.hasCachedBody(summary) && result.pending.size() < 3) {
                                    try {
                                        summary.preview = AttachmentWriter.loadPreview(msg, 0);
                                    } catch (Exception ignored) {
                                    }
                                }
                                summary.preview = AttachmentWriter.trimPreview(summary.preview);
                                result.pending.add(summary);
                            }
                        }
                    }
                }
            }
        } finally {
            // close(false) leaves deleted messages unexpunged. Runs even when a fetch throws.
            if (folder.isOpen()) {
                folder.close(false);
            }
        }
        // Reached only on success; close() updates it on every path.
        this.connection.lastUsedNanos = System.nanoTime();
        return result;
    }

    @Override
    public final void close() {
        this.connection.lastUsedNanos = System.nanoTime();
        this.cache.release();
    }
}
