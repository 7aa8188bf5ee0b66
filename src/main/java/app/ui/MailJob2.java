/*
 * Packages one of two mail-sending tasks as a runnable, with the behaviour chosen by the kind
 * value that each constructor sets. Kind 0 turns a list of content URIs into attachment records
 * and sends them. Kind 1 sends a message tied to an earlier message and needs that message's
 * Message-ID. If no ID is cached, it looks the message up over IMAPS by folder and UID, then
 * stores the ID back on the original. Both paths end in a MailSender.send call, and network and
 * messaging exceptions pass up to the caller.
 */
package app.ui;

import android.net.Uri;
import android.widget.CheckBox;

import com.rallavia.gurumail.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMessage;

public final class MailJob2 implements ThrowingRunnable {
    public final int kind;
    public final MainActivity activity;
    public final String account;
    public final String password;
    public final String sender;
    public final String recipient;
    public final String subject;
    /**
     * The payload is an ArrayList of Uri for kind 0 or a MailMessage for kind 1; run casts it back
     * according to kind.
     */
    public final Object payload;
    /**
     * The extra value is a CheckBox for kind 0 or a String for kind 1.
     */
    public final Object extra;

    /**
     * Builds a kind 1 job; its parameters are ordered differently from the kind 0 constructor, so
     * Java picks the overload from the argument types.
     */
    public MailJob2(MainActivity activity, String account, String password, String sender, String recipient, String subject, MailMessage payload, String extra) {
        this.kind = 1;
        this.activity = activity;
        this.account = account;
        this.password = password;
        this.sender = sender;
        this.recipient = recipient;
        this.subject = subject;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Builds a kind 0 job, which sends the listed URIs as attachments.
     */
    public MailJob2(MainActivity activity, ArrayList payload, String account, String password, String sender, String recipient, String subject, CheckBox extra) {
        this.kind = 0;
        this.activity = activity;
        this.payload = payload;
        this.account = account;
        this.password = password;
        this.sender = sender;
        this.recipient = recipient;
        this.subject = subject;
        this.extra = extra;
    }

    @Override // app.ui.ThrowingRunnable
    public final void run() throws NetworkException, IOException, MessagingException {
        Object extra = this.extra;
        Object payload = this.payload;
        // Any kind other than 0 falls to the default branch, so kind 1 is handled there.
        switch (this.kind) {
            case 0: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                MainActivity mainActivity = this.activity;
                mainActivity.getClass();
                // Each Uri yields one attachment record; an empty list sends with no attachments.
                ArrayList<AttachmentData> attachments = new ArrayList<>();
                Iterator it = ((ArrayList) payload).iterator();
                while (it.hasNext()) {
                    Uri uri = (Uri) it.next();
                    AttachmentData data = new AttachmentData();
                    data.fileName = mainActivity.resolveFileName(uri);
                    String contentType = mainActivity.getContentResolver().getType(uri);
                    // The content resolver returns null when it cannot tell the type, so the
                    // generic binary type is used instead.
                    if (contentType == null) {
                        contentType = "application/octet-stream";
                    }
                    data.contentType = contentType;
                    data.source = new AttachmentDataSource(mainActivity, uri, data, 0);
                    attachments.add(data);
                }
                // The checkbox state is read when the job runs, not when it is built.
                MailSender.send(mainActivity, mainActivity.currentAccount2, mainActivity.accountName2, this.account, this.password, this.sender, this.recipient, attachments, this.subject, ((CheckBox) extra).isChecked());
                return;
            }
            default: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                MainActivity mainActivity = this.activity;
                mainActivity.getClass();
                ConcurrentHashMap sessionCache = MailSender.sessionCache;
                MailMessage original = (MailMessage) payload;
                String messageId;
                // A cached non-empty ID skips the server round trip entirely.
                if (original.messageId != null && !original.messageId.isEmpty()) {
                    messageId = original.messageId;
                } else {
                    // Look up the original message on the server to learn its Message-ID
                    AccountConfig config = MailSender.accountFor(this.account);
                    Properties props = new Properties();
                    // Server identity checking is on; the timeouts are in milliseconds, giving 15
                    // s to connect and 20 s for reads.
                    props.put("mail.imaps.ssl.enable", "true");
                    props.put("mail.imaps.ssl.checkserveridentity", "true");
                    props.put("mail.imaps.connectiontimeout", "15000");
                    props.put("mail.imaps.timeout", "20000");
                    Store store = MailSender.openStore(config, props);
                    try {
                        store.connect(config.imapHost, config.port, config.resolveDisplayName(this.account), this.password);
                        Folder folder = store.getFolder(original.folder);
                        try {
                            // Mode 1 is Folder.READ_ONLY, so the lookup cannot change flags on the
                            // server.
                            folder.open(1);
                            // A UID only names the same message while UIDVALIDITY is unchanged; a
                            // mismatch means the stored uid may point elsewhere, so the job stops.
                            if (((UIDFolder) folder).getUIDValidity() != original.uidValidity) {
                                throw new MessagingException("Cartella cambiata: aggiorna la conversazione");
                            }
                            Message message = ((UIDFolder) folder).getMessageByUID(original.uid);
                            if (message == null) {
                                throw new MessagingException("Messaggio non disponibile");
                            }
                            // A non-MIME message gives a null ID, and that null is cached, so the
                            // next run repeats the lookup because of the check above.
                            messageId = message instanceof MimeMessage ? ((MimeMessage) message).getMessageID() : null;
                            original.messageId = messageId;
                        } finally {
                            // close(false) does not expunge; the folder is closed before the
                            // store, and both run in finally blocks so failures still free the
                            // connection.
                            if (folder.isOpen()) {
                                folder.close(false);
                            }
                        }
                    } finally {
                        if (store.isConnected()) {
                            store.close();
                        }
                    }
                }
                // This send carries no attachments, and the extra String is passed straight
                // through.
                List emptyList = Collections.emptyList();
                MailSender.send(mainActivity, this.account, this.password, this.sender, this.recipient, this.subject, messageId, emptyList, (String) extra, false);
                return;
            }
        }
    }
}
