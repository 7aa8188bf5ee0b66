package com.rallavia.gurumail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import app.ui.AttachmentWriter;
import app.ui.MailStore;
import app.ui.ServerSettings;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in (password with discovery, manual settings), adding, switching and removing accounts, unified selection,
 * signatures and hidden senders, through MainActivity, against GreenMail and the stand-in host. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    static final String ADA = "ada@example.test", BEA = "bea@example.test", PW = "segreta";
    static final String ACCOUNT_MENU = "click ☰;click Account;click Account";
    @Rule public Hosts hosts = new Hosts();
    MainActivity activity;
    Screen screen;
    String events = "";

    @Before
    public void mailboxes() throws Exception {
        // A fresh process: the app's static registry of server settings and sessions starts empty.
        AttachmentWriter.accounts.clear();
        AttachmentWriter.sessions.clear();
        AttachmentWriter.shortSessions.clear();
        AttachmentWriter.cache.clear();
        hosts.user(ADA, PW);
        hosts.user(BEA, PW);
        hosts.deliver(ADA, "Bruno Bianchi <bruno@example.test>", "Cena di venerdì", "Ciao Ada, venerdì alle otto?");
        hosts.deliver(BEA, "Carla Rossi <carla@example.test>", "Verbale", "Il verbale di ieri.");
    }

    /** The app as installed with these accounts already signed in (autoconfig settings), then started. */
    void start(String... accounts) throws Exception {
        MailStore store = new MailStore(RuntimeEnvironment.getApplication());
        for (String a : accounts)
            store.saveManualAccount(a, PW, new ServerSettings(Hosts.DOMAIN, "imap." + Hosts.DOMAIN, 3993, "smtp." + Hosts.DOMAIN, 3465, false, false, null, null, null, false));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = new Screen(activity);
        screen.settle(300, 20000);
    }

    /** Commands separated by ';': type FIELD VALUE / click LABEL / back, each followed by the app's work settling. */
    void run(String commands) throws Exception {
        for (String command : commands.split(";")) {
            String[] w = command.split(" ", 2);
            String problem = w[0].equals("back") ? null : w[0].equals("type") ? screen.type(w[1], false) : screen.click(w[1], 1, false);
            if (w[0].equals("back")) screen.back();
            assertNull(command + "\n" + screen.text(), problem);
            screen.settle(300, 20000);
            events += screen.events();
        }
    }

    /** Lets the app work (main looper, background threads) until the screen shows the texts (at most 20 s). */
    void see(String... texts) throws Exception {
        for (String text : texts) {
            for (long end = System.currentTimeMillis() + 20000; !screen.text().contains(text) && System.currentTimeMillis() < end; )
                screen.settle(100, 500);
            assertTrue(text + "\n" + screen.text(), screen.text().contains(text));
        }
    }

    /** Lets the app work until the screen no longer shows the text (at most 20 s). */
    void gone(String text) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; screen.text().contains(text) && System.currentTimeMillis() < end; )
            screen.settle(100, 500);
        assertFalse(text + "\n" + screen.text(), screen.text().contains(text));
    }

    SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, 0);
    }

    @Test
    public void signInFindsTheServersAndOpensInbox() throws Exception {
        start();
        assertTrue(screen.text(), screen.text().indexOf("[Password:") < screen.text().indexOf("(Accedi)")); // one column: fields, then buttons
        run("type Indirizzo email " + ADA + ";type Password " + PW + ";click Accedi");
        see("Account: " + ADA, "Cena di venerdì");
        assertTrue(Screen.find("Cena di venerdì", 1).getWidth() > 0); // the mailbox column is laid out on the screen
        assertEquals(1, hosts.web.requests("GET", "autoconfig." + Hosts.DOMAIN).size());
        assertEquals(ADA, prefs("messages").getString("active_account", null));
        assertEquals("[\"" + ADA + "\"]", prefs("messages").getString("saved_accounts", null));
    }

    @Test
    public void discoveryFallsBackToTheThunderbirdDatabase() throws Exception {
        // altro.test has no autoconfig/autodiscover host of its own: only the ISP database knows it.
        hosts.user("cloe@altro.test", PW);
        hosts.deliver("cloe@altro.test", "bruno@example.test", "Benvenuta", "Ciao Cloe");
        start();
        run("type Indirizzo email cloe@altro.test;type Password " + PW + ";click Accedi");
        see("Account: cloe@altro.test", "Benvenuta");
        assertEquals(1, hosts.web.requests("GET", "autoconfig.thunderbird.net").size());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnTheForm() throws Exception {
        start();
        run("type Indirizzo email " + ADA + ";type Password sbagliata;click Accedi");
        see("Operazione non riuscita", "rifiutato le credenziali");
        run("click OK");
        see("[Indirizzo email: " + ADA + "]", "(Accedi)");
        assertFalse(prefs("messages").contains("saved_accounts"));
    }

    @Test
    public void manualSettingsOpenInbox() throws Exception {
        start();
        run("click Configurazione manuale (IMAP/SMTP);type Indirizzo email " + ADA + ";type Server IMAP (posta in arrivo) 127.0.0.1"
                + ";type Porta IMAP 3993;type Password IMAP " + PW + ";type Server SMTP (posta in uscita) 127.0.0.1;type Porta SMTP 3465"
                + ";click Salva e accedi");
        see("Account: " + ADA, "Cena di venerdì");
        AttachmentWriter.accounts.clear();
        new MailStore(activity); // the next start reads the stored settings back
        ServerSettings saved = (ServerSettings) AttachmentWriter.accounts.get(ADA);
        assertEquals("127.0.0.1:3993 127.0.0.1:3465", saved.imapHost + ":" + saved.imapPort + " " + saved.smtpHost + ":" + saved.smtpPort);
    }

    @Test
    public void manualFormRefusesEmptyHostAndBadPort() throws Exception {
        start();
        run("click Configurazione manuale (IMAP/SMTP);type Indirizzo email " + ADA + ";type Password IMAP " + PW
                + ";type Server SMTP (posta in uscita) 127.0.0.1;click Salva e accedi");
        assertTrue(events, events.contains("toast: Controlla indirizzo email, server, porte e password"));
        events = "";
        run("type Server IMAP (posta in arrivo) 127.0.0.1;type Porta IMAP 99999;click Salva e accedi");
        assertTrue(events, events.contains("toast: Controlla indirizzo email, server, porte e password"));
        see("Configurazione manuale", "(Salva e accedi)");
        assertFalse(prefs("messages").contains("saved_accounts"));
        // its help opens the same page as the login screen's; back returns to the login screen
        run("click Aiuto per l'accesso;back");
        assertTrue(events, events.contains("started: android.intent.action.VIEW https://mail-client.example/info/"));
        see("Benvenuto in GuruMail", "(Configurazione manuale (IMAP/SMTP))");
    }

    @Test
    public void addSecondAccountAndSwitch() throws Exception {
        start(ADA);
        run(ACCOUNT_MENU + ";click Aggiungi account");
        see("[Indirizzo email: ]"); // a new address, not the current account's
        run("type Indirizzo email " + BEA + ";type Password " + PW + ";click Accedi");
        see("Account: " + BEA, "Verbale");
        run(ACCOUNT_MENU + ";click Cambia account;click " + ADA);
        see("Account: " + ADA, "Cena di venerdì");
        assertEquals(ADA, prefs("messages").getString("active_account", null));
        assertEquals("[\"" + ADA + "\",\"" + BEA + "\"]", prefs("messages").getString("saved_accounts", null));
    }

    @Test
    public void unifiedSelectionChoosesTheAccountsOfTheUnifiedInbox() throws Exception {
        start(ADA, BEA);
        run("click ☰;click Posta unificata");
        see("Cena di venerdì", "Verbale");
        run(ACCOUNT_MENU + ";click Account nella posta unificata;click " + BEA + ";click Salva");
        assertEquals("[\"" + ADA + "\"]", prefs("messages").getString("unified_accounts", null));
        see("Cena di venerdì");
        gone("Verbale");
    }

    @Test
    public void removeAccount() throws Exception {
        start(ADA, BEA);
        run(ACCOUNT_MENU + ";click Cambia account;click Rimuovi account;click " + BEA + ";click Rimuovi account");
        see("Account: " + ADA, "Cena di venerdì");
        gone("Verbale");
        assertEquals("[\"" + ADA + "\"]", prefs("messages").getString("saved_accounts", null));
        assertNull(new MailStore(activity).loadAccount(BEA));
        assertNull(AttachmentWriter.accounts.get(BEA));
    }

    @Test
    public void signatureIsAddedToNewMail() throws Exception {
        start(ADA);
        run(ACCOUNT_MENU + ";click Firme email;click Modifica firma;type Testo della firma Ada Lovelace, Londra;click Salva");
        assertTrue(events, events.contains("toast: Firma salvata"));
        assertEquals("Ada Lovelace, Londra", new MailStore(activity).loadSignature(ADA).getString("body"));
        run("back;click ✎");
        see("[Scrivi il messaggio: \n\nAda Lovelace, Londra]");
    }
}
