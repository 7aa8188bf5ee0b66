/*
 * Has two roles, chosen by the constructor. As a task, it opens the account's IMAP store over SSL,
 * finds one message by UID and reads its List-Unsubscribe header. It then writes into output[0] a
 * target paired with an action: an https link with POST or OPEN, otherwise a mailto link with
 * MAIL, otherwise null. As a success listener, it closes the translator, stores the received
 * string and accountName in the view holder, and asks the activity to refresh the translation
 * view.
 */
package app.ui;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MainActivity;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Store;
import javax.mail.UIDFolder;
import app.tasks.OnSuccessListener;

public final class UnsubscribeLookup implements ThrowingTask, OnSuccessListener {
    public final Object owner;
    public final Object folderName;
    public final Object reference;
    public final String accountName;

    public UnsubscribeLookup(MainActivity activity, TranslatorImpl controller, ChatViewHolder retryLayout, String accountName) {
        this.owner = activity;
        this.folderName = controller;
        this.reference = retryLayout;
        this.accountName = accountName;
    }

    @Override
    public final void onSuccess(Object value) {
        MainActivity activity = (MainActivity) this.owner;
        TranslatorImpl finalOcrText = (TranslatorImpl) this.folderName;
        ChatViewHolder finalAnalysis = (ChatViewHolder) this.reference;
        String account = (String) value;
        finalOcrText.close();
        finalAnalysis.name = account;
        finalAnalysis.value = accountName;
        finalAnalysis.flag = false;
        activity.updateTranslationView(finalAnalysis);
    }

    @Override
    public final void run() throws MessagingException {
        String[][] output = (String[][]) this.owner;
        String active = (String) this.folderName;
        MailMessage requested = (MailMessage) this.reference;
        String selected = this.accountName;
        ServerSettings config = AttachmentWriter.loadSettings(selected);
        Properties imapProps = new Properties();
        // Server identity checking is on, with a 15 000 ms connect timeout and a 20 000 ms read
        // timeout.
        imapProps.put("mail.imaps.ssl.enable", "true"); imapProps.put("mail.imaps.ssl.checkserveridentity", "true"); imapProps.put("mail.imaps.connectiontimeout", "15000"); imapProps.put("mail.imaps.timeout", "20000");
        Store store = AttachmentWriter.openStore(config, imapProps, selected); String[] result = null; try {
            // The folder is opened read-only because the lookup only reads headers.
            AttachmentWriter.prepareFolder(store, config, selected, active); Folder folder = store.getFolder(requested.folder); try {
                folder.open(Folder.READ_ONLY);
                // A different UIDVALIDITY means the stored UID may now name another message, so
                // the lookup stops instead of reading the wrong one.
                if (((UIDFolder) folder).getUIDValidity() != requested.uidValidity) throw new MessagingException("La cartella è cambiata: aggiorna la conversazione");
                Part message = ((UIDFolder) folder).getMessageByUID(requested.uid); if (message == null) throw new MessagingException("Messaggio non disponibile");
                String[] values = message.getHeader("List-Unsubscribe"); if (values != null && values.length != 0) {
                    // All header values are joined, and every <...> target is scanned. Only the
                    // first https link and the first mailto link are kept; a header listing a
                    // mailto link and then an https link yields both, and the https one wins
                    // below.
                    String text = String.join(",", values); Matcher matches = Pattern.compile("<([^>]+)>").matcher(text); String http = null, mail = null; while (matches.find()) {
                        String link = matches.group(1).trim();
                        if (link.startsWith("https://") && http == null) http = link; if (link.startsWith("mailto:") && mail == null) mail = link;
                    } String[] post = message.getHeader("List-Unsubscribe-Post");
                    // POST is chosen only when List-Unsubscribe-Post contains
                    // List-Unsubscribe=One-Click; otherwise the https link gets OPEN.
                    if (http != null) { result = new String[]{http, post != null && String.join(" ", post).contains("List-Unsubscribe=One-Click") ? "POST" : "OPEN"}; } else if (mail != null) { result = new String[]{mail, "MAIL"}; }
                }
            } finally { if (folder.isOpen()) folder.close(false); }
        } finally {
            // Cleanup closes only open folders and connected stores. Any exception still
            // propagates afterwards.
            if (store.isConnected()) store.close();
        }
        // output[0] is written only when no exception was thrown. A null entry means there was no
        // header or no https or mailto link.
        output[0] = result;
    }

    /**
     * Task constructor: owner is a one-slot result holder and reference is the message to look up.
     */
    public UnsubscribeLookup(String[][] output2, String accountName2, String activeFolder2, MailMessage requestedMessage2) {
        this.owner = output2;
        this.accountName = accountName2;
        this.folderName = activeFolder2;
        this.reference = requestedMessage2;
    }
}
