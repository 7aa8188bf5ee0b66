package com.rallavia.gurumail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.MailStore;
import app.ui.ServerSettings;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import javax.mail.Flags;
import javax.mail.internet.MimeMessage;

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

/** Reading mail (jobs.md B 6-12) through MainActivity against GreenMail. */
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
        MailStore store = new MailStore(RuntimeEnvironment.getApplication());
        for (String account : accounts)
            store.saveManualAccount(account, PW, new ServerSettings(Hosts.DOMAIN, "imap." + Hosts.DOMAIN, 3993,
                    "smtp." + Hosts.DOMAIN, 3465, false, false, null, null, null, false));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = new Screen(activity);
        screen.settle(700, 20000);
    }

    String click(String label) throws Exception {
        assertNull(screen.click(label, 1, false));
        screen.settle(700, 20000);
        return screen.text();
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

    // Job 6: the folder menu opens each server folder; the custom (routing) folders from the main menu.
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
        String inbox = screen.text();
        assertTrue(inbox, inbox.contains("Cena di venerdì") && inbox.contains("Verbale") && !inbox.contains("Vinci subito"));
        String[][] folders = {{"Spam", "Vinci subito", "Verbale"}, {"Tutta la posta", "Vinci subito", "Vecchia nota"},
                {"Non lette", "Cena di venerdì", "Verbale"}, {"Preferiti", "Verbale", "Cena di venerdì"},
                {"Posta inviata", "Re: Cena di venerdì", "Vinci subito"}, {"Bozze", "Bozza per Gina", "Verbale"},
                {"In uscita", activity.getString(R.string.no_outbox), "Verbale"}, {"Cestino", "Vecchia nota", "Verbale"},
                {"Archivio", "Contratto firmato", "Verbale"}};
        for (String[] folder : folders) {
            click("▾");
            String shown = click(folder[0]);
            assertTrue(folder[0] + ":\n" + shown + screen.events(), shown.contains(folder[1]) && !shown.contains(folder[2]));
        }
        click("☰");
        String custom = click("Progetti");
        assertTrue(custom, custom.contains("Progetto Alfa") && !custom.contains("Verbale"));
    }
}
