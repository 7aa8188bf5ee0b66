/*
 * Task that calls AttachmentWriter.send with a message's Message-ID, first fetching that ID over
 * IMAPS when the MailMessage has none. The lookup opens a store with SSL and server identity
 * checks and opens the message's folder read-only. It then checks the folder's UID validity
 * against the stored value and fetches the message by UID. The ID is written back onto the
 * MailMessage, so a later run with a non-empty ID skips the network. Finally blocks close the
 * folder and the store on every path, including failures.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMessage;

public final class MessageIdFetcher
implements ThrowingTask {
    public final String account;
    public final String conversation;
    public final MailMessage message;
    public final String label;
    public final String password;
    public final String protocol;
    public final String server;

    public MessageIdFetcher(String account, String password, String server, String protocol, String label, MailMessage mailMessage, String conversation) {
        this.account = account;
        this.password = password;
        this.server = server;
        this.protocol = protocol;
        this.label = label;
        this.message = mailMessage;
        this.conversation = conversation;
    }

    @Override
    public final void run() throws MessagingException {
        ConcurrentHashMap cache = AttachmentWriter.cache;
        String messageId = this.message.messageId;
        String account = this.account;
        String password = this.password;
        // Null and empty IDs both count as missing and trigger the lookup.
        if (messageId != null && !messageId.isEmpty()) {
            messageId = this.message.messageId;
        } else {
            ServerSettings serverSettings = AttachmentWriter.serverSettingsFor(account);
            Properties properties = new Properties();
            properties.put("mail.imaps.ssl.enable", "true");
            properties.put("mail.imaps.ssl.checkserveridentity", "true");
            // JavaMail reads these in milliseconds: 15 seconds to connect and 20 seconds per
            // socket read.
            properties.put("mail.imaps.connectiontimeout", "15000");
            properties.put("mail.imaps.timeout", "20000");
            Store store = AttachmentWriter.openStore(serverSettings, properties, account);
            try {
                AttachmentWriter.connect(store, serverSettings, account, password);
                Folder folder = store.getFolder(this.message.folder);
                try {
                    // Mode 1 is Folder.READ_ONLY, and the folder is later closed without
                    // expunging.
                    folder.open(1);
                    // If the UID validity has changed, the stored UID may now name a different
                    // message, so the task fails instead of sending with a wrong ID.
                    boolean validityChanged = ((UIDFolder)folder).getUIDValidity() != this.message.uidValidity;
                    if (validityChanged) {
                        throw new MessagingException("Cartella cambiata: aggiorna la conversazione");
                    }
                    Message fetched = ((UIDFolder)folder).getMessageByUID(this.message.uid);
                    if (fetched == null) {
                        throw new MessagingException("Messaggio non disponibile");
                    }
                    MimeMessage mimeMessage = fetched instanceof MimeMessage ? (MimeMessage)fetched : null;
                    // A non-MIME message gives a null ID, which is stored on the message and
                    // passed to send as is.
                    messageId = mimeMessage != null ? mimeMessage.getMessageID() : null;
                    this.message.messageId = messageId;
                }
                finally {
                    if (folder.isOpen()) {
                        folder.close(false);
                    }
                }
            }
            finally {
                if (store.isConnected()) {
                    store.close();
                }
            }
        }
        List list = Collections.emptyList();
        AttachmentWriter.send(account, password, this.server, this.protocol, this.label, messageId, list, this.conversation, false);
    }
}
