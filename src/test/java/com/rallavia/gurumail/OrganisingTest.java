package com.rallavia.gurumail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.ui.SlidingPanel;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import java.time.Duration;
import java.util.ArrayList;

import jakarta.mail.Flags;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Moving, flagging, blocking, emptying and searching mail, checked on the server. */
@RunWith(RobolectricTestRunner.class)
public class OrganisingTest {
    static final String ADA = "ada@example.test";

    @Rule
    public Hosts hosts = new Hosts();
    ActivityController<MainActivity> app;
    GreenMailUser ada;

    /** Ada's mailbox with the folders (Trash, Spam… as a provider makes them) and two new mails; she signs in. */
    Screen start(String... folders) throws Exception {
        mailbox(folders);
        return signIn();
    }

    void mailbox(String... folders) throws Exception {
        ada = hosts.user(ADA, "segreta");
        for (String folder : folders) hosts.mail.getManagers().getImapHostManager().createMailbox(ada, folder);
        hosts.deliver(ADA, "Bruno <bruno@example.test>", "Cena di venerdì", "Ci vediamo alle otto?");
        hosts.deliver(ADA, "Carla <carla@example.test>", "Verbale", "In allegato il verbale.");
    }

    Screen signIn() throws Exception {
        Screen screen = launch();
        screen.type("Indirizzo email " + ADA, false);
        screen.type("Password segreta", false);
        click(screen, "Accedi");
        return screen;
    }

    Screen launch() throws Exception {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        Screen screen = new Screen(app.get());
        screen.settle(1000, 30000);
        return screen;
    }

    static void click(Screen screen, String label) throws Exception {
        assertNull(screen.text(), screen.click(label, 1, false));
        screen.settle(500, 20000);
    }

    static void longClick(Screen screen, String label) throws Exception {
        assertNull(screen.text(), screen.click(label, 1, true));
        screen.settle(500, 20000);
    }

    /** A finger moving dx pixels sideways over the list row that shows the text; returns the row. */
    static ViewGroup swipe(Screen screen, String rowText, int dx) throws Exception {
        View v = Screen.find(rowText, 1);
        while (!(v instanceof SlidingPanel)) v = (View) v.getParent();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 20, 0));
        for (int i = 1; i <= 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 200 + dx * i / 4f, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, 20, 0));
        screen.settle(500, 20000);
        return (ViewGroup) v.getParent();
    }

    /** Swipes the row left and taps the action it reveals. */
    static void swipeAction(Screen screen, String rowText, String action) throws Exception {
        ArrayList<View> views = new ArrayList<>();
        Screen.views(swipe(screen, rowText, -400), views);
        for (View v : views) if (action.equals(Screen.label(v))) v.performClick();
        screen.settle(500, 20000);
    }

    /** The server's folder: "subject [seen] [flagged]" per message. */
    String box(String folder) throws Exception {
        MailFolder f = hosts.mail.getManagers().getImapHostManager().getFolder(ada, folder);
        StringBuilder out = new StringBuilder();
        if (f != null) for (StoredMessage m : f.getMessages()) {
            Flags flags = m.getFlags();
            out.append(out.length() > 0 ? ", " : "").append(m.getMimeMessage().getSubject())
                    .append(flags.contains(Flags.Flag.SEEN) ? " seen" : "").append(flags.contains(Flags.Flag.FLAGGED) ? " flagged" : "");
        }
        return out.toString();
    }

    /** Lets the undo bar's time run out. */
    void expire(Screen screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        screen.settle(500, 5000);
    }

    /** Waits (at most 20 s) for the server's folder to show what the app's background work did. */
    void await(Screen screen, String folder, String expected) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!box(folder).equals(expected) && System.currentTimeMillis() < end) {
            screen.pump();
            Thread.sleep(50);
        }
        assertEquals(folder, expected, box(folder));
        screen.settle(500, 5000);
    }

    @Test
    public void messageMenuFlagsAndMovesToSpam() throws Exception {
        Screen screen = start("Spam");
        click(screen, "Cena di venerdì");
        click(screen, "⋮");
        click(screen, "Aggiungi ai preferiti");
        click(screen, "⋮");
        click(screen, "Altro");
        click(screen, "Segna come importante");
        click(screen, "⋮");
        click(screen, "Altro");
        assertTrue(screen.text(), screen.text().contains("Togli da importanti"));
        click(screen, "Segna come spam");
        assertTrue(screen.text(), screen.text().contains("Spostamento tra 5 s"));
        assertEquals("", box("Spam"));
        expire(screen);
        await(screen, "Spam", "Cena di venerdì seen flagged");
        assertEquals("Verbale", box("INBOX"));
        // moved back to the inbox, the conversation shows the message once, with its current server id
        click(screen, "Posta in arrivo");
        click(screen, "Spam");
        click(screen, "Cena di venerdì");
        click(screen, "⋮");
        click(screen, "Altro");
        click(screen, "Sposta in Posta in arrivo");
        expire(screen);
        await(screen, "INBOX", "Verbale, Cena di venerdì seen flagged");
        click(screen, "Spam");
        click(screen, "Posta in arrivo");
        click(screen, "Cena di venerdì");
        screen.settle(1000, 5000);
        assertEquals(screen.text(), 2, screen.text().split("\nCena di venerdì\n", -1).length);
    }

    @Test
    public void selectionBarAndSwipes() throws Exception {
        Screen screen = start("Trash", "Archive");
        longClick(screen, "Verbale");
        click(screen, "Cena di venerdì");
        assertTrue(screen.text(), screen.text().contains("2 selezionate"));
        click(screen, "Segna come lette");
        await(screen, "INBOX", "Cena di venerdì seen, Verbale seen");
        longClick(screen, "Verbale");
        click(screen, "Elimina");
        assertTrue(screen.text(), screen.text().contains("Eliminazione tra 5 s"));
        expire(screen);
        await(screen, "Trash", "Verbale seen");
        screen.activity.getSharedPreferences("appearance", 0).edit().putInt("swipe_right", 2).apply();
        swipe(screen, "Cena di venerdì", 400);
        expire(screen);
        await(screen, "Archive", "Cena di venerdì seen");
        assertEquals("", box("INBOX"));
    }

    @Test
    public void undoKeepsTheMailOnTheServer() throws Exception {
        Screen screen = start("Trash");
        swipeAction(screen, "Cena di venerdì", "Elimina");
        assertFalse(screen.text(), screen.text().contains("Cena di venerdì"));
        click(screen, "☰");
        click(screen, "Cestino"); // another screen while the count runs: the bar follows, once
        click(screen, "Annulla");
        expire(screen);
        assertEquals(0, app.get().bottomContainer.getChildCount());
        screen.back();
        screen.settle(500, 5000);
        assertTrue(screen.text(), screen.text().contains("Cena di venerdì"));
        assertEquals("Cena di venerdì, Verbale", box("INBOX"));
        assertEquals("", box("Trash"));
    }

    @Test
    public void failedDeleteReachesTheServerAfterARestart() throws Exception {
        Screen screen = start();
        swipeAction(screen, "Cena di venerdì", "Elimina");
        expire(screen);
        String events = screen.events();
        assertTrue(events, events.contains("Aggiorna la cartella e riprova"));
        hosts.mail.getManagers().getImapHostManager().createMailbox(ada, "Trash");
        app.pause().stop().destroy();
        screen = launch();
        await(screen, "Trash", "Cena di venerdì");
        assertEquals("Verbale", box("INBOX"));
    }

    @Test
    public void deleteForeverAndMoveToRoutingFolder() throws Exception {
        mailbox("Trash", "Lavoro");
        hosts.deliver(ADA, "Trash", Hosts.parse("From: dario@example.test\nTo: " + ADA + "\nSubject: Vecchia\n\nvecchia"), true);
        Screen screen = signIn();
        ((MainActivity) screen.activity).accountStore.saveRoutingRules(ADA, new JSONObject("{folders:[Lavoro],rules:[]}"));
        click(screen, "Verbale");
        click(screen, "⋮");
        click(screen, "Altro");
        click(screen, "Sposta in una cartella");
        click(screen, "Lavoro");
        expire(screen);
        await(screen, "Lavoro", "Verbale seen");
        click(screen, "Posta in arrivo");
        click(screen, "Cestino");
        click(screen, "Vecchia");
        click(screen, "⋮");
        click(screen, "Elimina definitivamente");
        click(screen, "Elimina");
        expire(screen);
        await(screen, "Trash", "");
        assertEquals("Cena di venerdì", box("INBOX"));
    }

    @Test
    public void blockedSenderIsHiddenUntilUnblocked() throws Exception {
        Screen screen = start();
        click(screen, "Cena di venerdì");
        click(screen, "⋮");
        click(screen, "Altro");
        click(screen, "Blocca mittente");
        assertFalse(screen.text(), screen.text().contains("Cena di venerdì"));
        click(screen, "☰");
        click(screen, "Account");
        click(screen, "Account");
        click(screen, "Mittenti nascosti");
        click(screen, "bruno@example.test");
        click(screen, "Sblocca");
        assertTrue(screen.text(), screen.text().contains("Cena di venerdì"));
        await(screen, "INBOX", "Cena di venerdì seen, Verbale");
    }

    @Test
    public void notSpamBackToInboxThenEmptySpamAfterConfirmation() throws Exception {
        mailbox("Spam");
        hosts.deliver(ADA, "Spam", Hosts.parse("From: x@example.test\nTo: " + ADA + "\nSubject: Offerta\n\nSolo oggi"), false);
        hosts.deliver(ADA, "Spam", Hosts.parse("From: y@example.test\nTo: " + ADA + "\nSubject: Vincita\n\nHai vinto"), false);
        hosts.deliver(ADA, "Spam", Hosts.parse("From: zia@example.test\nTo: " + ADA + "\nSubject: Auguri\n\nBuon anno"), false);
        Screen screen = signIn();
        click(screen, "Posta in arrivo");
        click(screen, "Spam");
        click(screen, "Auguri");
        click(screen, "⋮");
        click(screen, "Altro");
        click(screen, "Sposta in Posta in arrivo");
        expire(screen);
        await(screen, "INBOX", "Cena di venerdì, Verbale, Auguri seen");
        click(screen, "Svuota Spam");
        click(screen, "Annulla");
        assertEquals("Offerta, Vincita", box("Spam"));
        click(screen, "Svuota Spam");
        click(screen, "Svuota");
        await(screen, "Spam", "");
        assertTrue(screen.text(), screen.text().contains("Nessuna conversazione"));
    }

    @Test
    public void searchLoadedMailAndServer() throws Exception {
        mailbox();
        hosts.deliver(ADA, "INBOX", Hosts.parse("From: Carla <carla@example.test>\nTo: " + ADA + "\nSubject: Foto\n"
                + "Content-Type: multipart/mixed; boundary=b\n\n--b\nContent-Type: text/plain\n\nLe foto.\n--b\n"
                + "Content-Type: image/png\nContent-Disposition: attachment; filename=a.png\nContent-Transfer-Encoding: base64\n\niVBORw0KGgo=\n--b--\n"), false);
        Screen screen = signIn();
        click(screen, "⌕");
        screen.type("Mittente carla", false);
        click(screen, "Solo con allegati");
        click(screen, "Cerca");
        String found = screen.text();
        assertTrue(found, found.contains("Foto") && !found.contains("Verbale") && !found.contains("Cena"));
        click(screen, "⌕");
        click(screen, "Solo con allegati");
        screen.type("Fino al (AAAA-MM-GG) 2000-01-01", false);
        click(screen, "Cerca");
        assertFalse(screen.text(), screen.text().contains("Foto"));
        click(screen, "Cancella ricerca");
        hosts.deliver(ADA, "Dario <dario@example.test>", "Fattura di dicembre", "In allegato la fattura.");
        click(screen, "⌕");
        screen.type("Cerca email fattura", false);
        click(screen, "Cerca anche sul server");
        click(screen, "Cerca");
        found = screen.text();
        assertTrue(found, found.contains("Fattura di dicembre") && !found.contains("Foto"));
        assertEquals("Cena di venerdì, Verbale, Foto, Fattura di dicembre", box("INBOX"));
    }
}
