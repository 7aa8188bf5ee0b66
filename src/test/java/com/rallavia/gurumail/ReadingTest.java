package com.rallavia.gurumail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import app.ui.AttachmentWriter;
import app.ui.MailAppUtils;
import app.ui.MailMessage;
import app.ui.MailStore;
import app.ui.ServerSettings;
import app.ui.ZoomableImageView;

import com.icegreen.greenmail.imap.ImapServer;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import jakarta.mail.Flags;
import jakarta.mail.internet.MimeMessage;

import mail.work.WorkManagerImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Reading mail (folders, conversations, read marks, attachments, local drafts and offline bodies) through MainActivity against GreenMail. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    static final String ADA = "ada@example.test", BEA = "bea@example.test", PW = "segreta";
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGM4IScHRwzEcQCxYxBBO0tjggAAAABJRU5ErkJggg==";
    @Rule public Hosts hosts = new Hosts();
    MainActivity activity;
    Screen screen;
    int day = 1;

    /** A mail (headers, blank line, body) in the owner's folder (created when missing), a day newer than the last. */
    MimeMessage put(String owner, String folder, String raw, Flags.Flag... flags) throws Exception {
        MimeMessage message = Hosts.parse(String.format("Date: %02d Nov 2025 10:00:00 +0000\n", day++) + raw);
        GreenMailUser user = hosts.mail.getManagers().getUserManager().getUserByEmail(owner);
        MailFolder box = hosts.mail.getManagers().getImapHostManager().getFolder(user, folder);
        if (box == null) box = hosts.mail.getManagers().getImapHostManager().createMailbox(user, folder);
        Flags set = new Flags();
        for (Flags.Flag flag : flags) set.add(flag);
        box.appendMessage(message, set, message.getSentDate());
        return message;
    }

    /** A plain text mail to Ada. */
    MimeMessage put(String folder, String from, String subject, String text, Flags.Flag... flags) throws Exception {
        return put(ADA, folder, "From: " + from + "\nTo: " + ADA + "\nSubject: " + subject + "\n\n" + text, flags);
    }

    StoredMessage stored(String email, String folder, String subject) throws Exception {
        GreenMailUser user = hosts.mail.getManagers().getUserManager().getUserByEmail(email);
        for (StoredMessage m : hosts.mail.getManagers().getImapHostManager().getFolder(user, folder).getMessages())
            if (subject.equals(m.getMimeMessage().getSubject())) return m;
        throw new AssertionError(subject);
    }

    /** The accounts stored as sign-in stores them (the autoconfig settings), then the app started. */
    void start(String... accounts) throws Exception {
        // a fresh process: no sessions, settings or backoff left by an earlier test
        AttachmentWriter.accounts.clear();
        AttachmentWriter.sessions.clear();
        AttachmentWriter.shortSessions.clear();
        AttachmentWriter.cache.clear();
        MailAppUtils.backoff.clear();
        MailStore store = new MailStore(RuntimeEnvironment.getApplication());
        for (String account : accounts)
            store.saveManualAccount(account, PW, new ServerSettings(Hosts.DOMAIN, "imap." + Hosts.DOMAIN, 3993,
                    "smtp." + Hosts.DOMAIN, 3465, false, false, null, null, null, false));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = new Screen(activity);
    }

    /** Taps the label, then lets the app run until the screen shows all the expected texts. */
    String click(String label, String... expected) throws Exception {
        assertNull(screen.click(label, 1, false));
        return until(expected);
    }

    String until(String... expected) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        for (String text; ; Thread.sleep(30)) {
            screen.pump();
            text = screen.text();
            boolean all = true;
            for (String e : expected) all &= text.contains(e);
            if (all) return text;
            if (System.currentTimeMillis() > end) throw new AssertionError(String.join(", ", expected) + " not on\n" + text + screen.events());
        }
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** The view on screen whose content description is the text. */
    View described(String text) {
        ArrayList<View> all = new ArrayList<>();
        Screen.views(Screen.top(), all);
        for (View v : all) if (v.getContentDescription() != null && text.contentEquals(v.getContentDescription())) return v;
        throw new AssertionError("no view described " + text);
    }

    static WebResourceRequest request(String url, String accept, boolean gesture) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return accept == null; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return accept == null ? Collections.emptyMap() : Collections.singletonMap("Accept", accept); }
        };
    }

    // Folders: the folder menu opens each server folder; the custom (routing) folders from the main menu.
    @Test
    public void folderMenuShowsEachFolder() throws Exception {
        hosts.user(ADA, PW);
        put("INBOX", "Bruno Bianchi <bruno@example.test>", "Cena di venerdì", "Alle otto?");
        put("INBOX", "Carla Rossi <carla@example.test>", "Verbale", "Il verbale.", Flags.Flag.SEEN, Flags.Flag.FLAGGED);
        put("Spam", "Offerte <offerte@example.test>", "Vinci subito", "Clicca qui");
        put(ADA, "Sent", "From: " + ADA + "\nTo: bruno@example.test\nSubject: Re: Cena di venerdì\n\nVa bene");
        put(ADA, "Drafts", "From: " + ADA + "\nTo: gina@example.test\nSubject: Bozza per Gina\n\nDa finire");
        put("Trash", "Elena Neri <elena@example.test>", "Vecchia nota", "Da buttare");
        put("Archive", "Fabio Gialli <fabio@example.test>", "Contratto firmato", "Archiviato");
        put("Progetti", "Ivo Blu <ivo@example.test>", "Progetto Alfa", "Cartella personale");
        new MailStore(RuntimeEnvironment.getApplication()).saveRoutingRules(ADA,
                new JSONObject().put("folders", new JSONArray().put("Progetti")).put("rules", new JSONArray()));
        start(ADA);
        String inbox = until("Cena di venerdì");
        assertTrue(inbox, inbox.contains("Verbale") && !inbox.contains("Vinci subito"));
        String[][] folders = {{"Spam", "Vinci subito", "Verbale"}, {"Tutta la posta", "Vinci subito", "Vecchia nota"},
                {"Non lette", "Cena di venerdì", "Verbale"}, {"Preferiti", "Verbale", "Cena di venerdì"},
                {"Posta inviata", "Re: Cena di venerdì", "Vinci subito"}, {"Bozze", "Bozza per Gina", "Verbale"},
                {"In uscita", activity.getString(R.string.no_outbox), "Verbale"}, {"Cestino", "Vecchia nota", "Verbale"},
                {"Archivio", "Contratto firmato", "Verbale"}};
        for (String[] folder : folders) {
            click("▾", folder[0]);
            String shown = click(folder[0], "✉  " + folder[0], folder[1]);
            assertFalse(folder[0] + ":\n" + shown, shown.contains(folder[2]));
        }
        click("☰", "Progetti");
        String custom = click("Progetti", "Progetto Alfa");
        assertFalse(custom, custom.contains("Verbale"));
    }

    // Refresh: fetches what arrived meanwhile (also inside a conversation); past 40 conversations "Mostra altre" pages the list.
    @Test
    public void refreshAndShowMore() throws Exception {
        hosts.user(ADA, PW);
        for (int i = 0; i < 41; i++) put("INBOX", "Mittente " + i + " <m" + i + "@example.test>", "Messaggio " + i, "Testo " + i);
        start(ADA);
        String first = until("Messaggio 40", "Mostra altre 1");
        assertFalse(first, first.contains("Messaggio 0\n"));
        click("Mostra altre 1", "Messaggio 0\n");
        hosts.deliver(ADA, "Nuovo Arrivo <nuovo@example.test>", "Appena arrivata", "Ciao");
        click(activity.getString(R.string.refresh), "Appena arrivata");
        click("Appena arrivata", "nuovo@example.test");
        hosts.deliver(ADA, "Nuovo Arrivo <nuovo@example.test>", "Ancora una", "Ciao di nuovo");
        String chat = click(activity.getString(R.string.refresh), "Ancora una");
        assertFalse(chat, chat.contains(activity.getString(R.string.mail_refresh_running)));
    }

    // Reading: the HTML body in the WebView: cid: images come from the server, remote images load only after
    // "Mostra immagini", a link opens only after the confirmation.
    @Test
    public void htmlMessageImagesAndLinks() throws Exception {
        hosts.user(ADA, PW);
        put(ADA, "INBOX", "From: Carla Rossi <carla@example.test>\nTo: " + ADA + "\nSubject: Invito con foto\nMIME-Version: 1.0\n"
                + "Content-Type: multipart/related; boundary=\"b1\"\n\n--b1\nContent-Type: text/html; charset=UTF-8\n\n"
                + "<p>Il <b>logo</b> <img src=\"cid:logo1\"> la foto <img src=\"https://vendor.example/foto.png\"> "
                + "e il <a href=\"https://vendor.example/info\">sito</a></p>\n--b1\nContent-Type: image/png\nContent-ID: <logo1>\n"
                + "Content-Transfer-Encoding: base64\n\n" + PNG + "\n--b1--\n");
        start(ADA);
        until("Invito con foto");
        click("Invito con foto", activity.getString(R.string.mail_load_external_images));
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("src=\"https://inline.postino.example/image?id=logo1\""));
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceResponse inline = client.shouldInterceptRequest(web, request("https://inline.postino.example/image?id=logo1", "image/*", false));
        assertEquals("image/png", inline.getMimeType());
        assertArrayEquals(Base64.getDecoder().decode(PNG), inline.getData().readAllBytes());
        String remote = "https://vendor.example/foto.png";
        assertEquals(0, client.shouldInterceptRequest(web, request(remote, "image/*", false)).getData().readAllBytes().length);
        click(activity.getString(R.string.mail_load_external_images));
        assertNull(client.shouldInterceptRequest(web, request(remote, "image/*", false)));

        assertTrue(client.shouldOverrideUrlLoading(web, request("https://vendor.example/info", null, true)));
        until(activity.getString(R.string.mail_open_link));
        String before = screen.events();
        assertFalse(before, before.contains("VIEW"));
        click(activity.getString(R.string.mail_open_link));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://vendor.example/info", view.getDataString());
    }

    // Conversation: the conversation with a contact (its mail in INBOX and SPAM, Ada's replies in SENT), the clean
    // (chronological, translated) and full view, and all mail of the sender.
    @Test
    public void conversationViewsAndSenderSearch() throws Exception {
        hosts.user(ADA, PW);
        put("INBOX", "Bruno Bianchi <bruno@example.test>", "Cena di venerdì", "Alle otto?");
        put("INBOX", "Bruno Bianchi <bruno@example.test>", "Gita", "Domenica al lago");
        put("Spam", "Bruno Bianchi <bruno@example.test>", "Promo di Bruno", "Sconto");
        put(ADA, "Sent", "From: " + ADA + "\nTo: bruno@example.test\nSubject: Re: Cena di venerdì\n\nVa bene");
        start(ADA);
        until("Gita");
        assertNull(screen.click("Cena di venerdì", 2, false)); // the first row is Ada's reply
        String chat = until("Va bene", "Alle otto?", activity.getString(R.string.clean_conversation));
        assertFalse(chat, chat.contains("Domenica al lago"));
        click(activity.getString(R.string.clean_conversation), activity.getString(R.string.translation_language));
        ListView languages = find(Screen.top(), ListView.class);
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        until(activity.getString(R.string.translation_only_this_email));
        click(activity.getString(R.string.translation_only_this_email), activity.getString(R.string.full_conversation));
        while (Screen.kind(Screen.top()).equals("dialog")) screen.back();
        click(activity.getString(R.string.full_conversation), activity.getString(R.string.clean_conversation));
        String sender = click(activity.getString(R.string.search_sender), "bruno@example.test · 3");
        assertTrue(sender, sender.contains("Promo di Bruno") && sender.contains("Gita") && sender.contains("Cena di venerdì"));
    }

    // Read marks: opening an unread mail marks it read on the server; when the server can't be reached the marker stays
    // queued and the ReadReceipt worker sets \Seen once it can.
    @Test
    public void openingMarksReadThroughTheReceiptQueue() throws Exception {
        hosts.user(ADA, PW);
        put("INBOX", "Bruno Bianchi <bruno@example.test>", "Da leggere", "Testo");
        start(ADA);
        until("Da leggere");
        hosts.mail.getImaps().stopService();
        ImapServer imaps = new ImapServer(ServerSetupTest.IMAPS, hosts.mail.getManagers());
        try {
            click("Da leggere", activity.getString(R.string.clean_conversation));
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50))
                if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("GuruMail-mark-opened-read"))) break;
            assertFalse(stored(ADA, "INBOX", "Da leggere").isSet(Flags.Flag.SEEN));
            assertEquals(1, activity.getSharedPreferences("read_receipts", 0).getAll().size());
            imaps.startService();
            assertTrue(imaps.waitTillRunning(5000));
            shadowOf(WorkManagerImpl.getInstance(activity).handler.getLooper()).idleFor(Duration.ofSeconds(45));
            assertTrue(stored(ADA, "INBOX", "Da leggere").isSet(Flags.Flag.SEEN));
        } finally {
            imaps.stopService();
        }
    }

    // Attachments: the attachment rows: "↓" saves the part into the document the user picks; an image opens in a preview.
    @Test
    public void attachmentSaveAndImagePreview() throws Exception {
        hosts.user(ADA, PW);
        String pdf = "JVBERi0xLjQKJcfsj6IKMSAwIG9iago8PD4+CmVuZG9iagp0cmFpbGVyCjw8Pj4KJSVFT0YK";
        put(ADA, "INBOX", "From: Dario Verdi <dario@example.test>\nTo: " + ADA + "\nSubject: Verbale\nMIME-Version: 1.0\n"
                + "Content-Type: multipart/mixed; boundary=\"b2\"\n\n--b2\nContent-Type: text/plain; charset=UTF-8\n\nIn allegato.\n"
                + "--b2\nContent-Type: application/pdf; name=\"verbale.pdf\"\nContent-Disposition: attachment; filename=\"verbale.pdf\"\n"
                + "Content-Transfer-Encoding: base64\n\n" + pdf + "\n--b2\nContent-Type: image/png; name=\"foto.png\"\n"
                + "Content-Disposition: attachment; filename=\"foto.png\"\nContent-Transfer-Encoding: base64\n\n" + PNG + "\n--b2--\n");
        start(ADA);
        until("Verbale");
        click("Verbale", "verbale.pdf", "foto.png");
        described(activity.getString(R.string.download_attachment_named, "verbale.pdf")).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
        assertEquals("verbale.pdf", pick.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri document = Uri.parse("content://documents/verbale.pdf");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(document, saved);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(document));
        String saving = activity.getString(R.string.attachment_saved);
        for (long end = System.currentTimeMillis() + 20000; !saving.equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(30)) {
            assertTrue(screen.events(), System.currentTimeMillis() < end);
            screen.pump();
        }
        assertArrayEquals(Base64.getDecoder().decode(pdf), saved.toByteArray());
        assertFalse(activity.isAttachmentSaving);

        assertNull(screen.click(activity.getString(R.string.attachment_open_named, "foto.png"), 1, false));
        for (long end = System.currentTimeMillis() + 20000; find(Screen.top(), ZoomableImageView.class) == null; Thread.sleep(30)) {
            assertTrue(screen.text() + screen.events(), System.currentTimeMillis() < end);
            screen.pump();
        }
        assertTrue(screen.text(), screen.text().endsWith("foto.png\n(" + activity.getString(R.string.back) + ")\n"));
    }

    // Local drafts: the local drafts list (resume a draft in the composer); bodies archived on the device open offline.
    @Test
    public void localDraftsAndOfflineBodies() throws Exception {
        hosts.user(ADA, PW);
        put("INBOX", "Bruno Bianchi <bruno@example.test>", "Archiviata", "Testo salvato sul telefono");
        new MailStore(RuntimeEnvironment.getApplication()).saveDraft(ADA, new JSONObject().put("to", "gina@example.test")
                .put("subject", "Bozza locale").put("body", "Da finire").put("html", "").put("receipt", false)
                .put("files", new JSONArray()).put("updatedAt", System.currentTimeMillis()));
        start(ADA);
        until("Archiviata");
        // the archiving saves the body on the device; from then on a synced row shows its text
        StoredMessage archived = stored(ADA, "INBOX", "Archiviata");
        MailMessage key = new MailMessage();
        key.folder = "INBOX";
        key.uid = archived.getUid();
        key.uidValidity = hosts.mail.getManagers().getImapHostManager().getInbox(
                hosts.mail.getManagers().getUserManager().getUserByEmail(ADA)).getUidValidity();
        MailStore store = new MailStore(RuntimeEnvironment.getApplication());
        for (long end = System.currentTimeMillis() + 20000; !store.messagePrefs.contains(MailStore.keyOf(ADA, key)); Thread.sleep(30))
            assertTrue(System.currentTimeMillis() < end);
        click(activity.getString(R.string.refresh), "Testo salvato sul telefono");

        click("☰", activity.getString(R.string.tool_local_draft));
        click(activity.getString(R.string.tool_local_draft), "Bozza locale", "A: gina@example.test");
        String composer = click("Bozza locale", ": Bozza locale]", ": Da finire]");
        assertTrue(composer, composer.contains(": gina@example.test]"));

        // with the server gone, after a restart, the mail opens with the saved body
        hosts.mail.stop();
        activity.finish();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = new Screen(activity);
        click("Archiviata", "Testo salvato sul telefono", activity.getString(R.string.clean_conversation));
    }
}
