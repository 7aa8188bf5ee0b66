package com.rallavia.gurumail;

import static com.rallavia.gurumail.OrganisingTest.ADA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import gurumail.host.StandInHost;

import java.util.List;

import mail.work.WorkManagerImpl;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Custom folders and sorting rules (with the SortingRules worker), unsubscribe. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    public final OrganisingTest mail = new OrganisingTest();
    @Rule
    public Hosts hosts = mail.hosts;

    Screen start(String... folders) throws Exception {
        return mail.start(folders);
    }

    static void click(Screen screen, String label) throws Exception {
        OrganisingTest.click(screen, label);
    }

    /** The user leaves the app and comes back (onResume schedules the routing work), then the work due now runs. */
    void resumeAndRunWork() {
        mail.app.pause().resume();
        shadowOf(WorkManagerImpl.getInstance(mail.app.get()).handler.getLooper()).idle();
    }

    void openRules(Screen screen) throws Exception {
        click(screen, "☰");
        click(screen, "Nuova cartella / Regole di smistamento");
        click(screen, "Regole di smistamento");
    }

    @Test
    public void customFolderAndSenderRuleSortTheInbox() throws Exception {
        Screen screen = start();
        click(screen, "☰");
        click(screen, "Nuova cartella / Regole di smistamento");
        click(screen, "Nuova cartella");
        screen.type("Nome della cartella Lavoro", false);
        click(screen, "Salva");
        assertNotNull(hosts.mail.getManagers().getImapHostManager().getFolder(mail.ada, "Lavoro"));
        click(screen, "Regole di smistamento");
        click(screen, "Nuova regola");
        screen.type("Il mittente contiene carla@example.test", false);
        click(screen, "Salva");
        assertTrue(screen.text(), screen.text().contains("Lavoro · carla@example.test"));
        resumeAndRunWork();
        assertEquals("Verbale", mail.box("Lavoro"));
        assertEquals("Cena di venerdì", mail.box("INBOX"));
    }

    @Test
    public void editedDisabledAndDeletedRules() throws Exception {
        Screen screen = start("Lavoro");
        ((MainActivity) screen.activity).accountStore.saveRoutingRules(ADA,
                new JSONObject("{folders:[Lavoro],rules:[{folder:Lavoro,sender:carla,subject:'',body:'',enabled:true}]}"));
        openRules(screen);
        click(screen, "Lavoro · carla");
        screen.type("Il mittente contiene ", false);
        screen.type("Il testo contiene otto", false);
        click(screen, "Regola attiva");
        click(screen, "Salva");
        assertTrue(screen.text(), screen.text().contains("Lavoro · otto"));
        resumeAndRunWork();
        assertEquals("Cena di venerdì, Verbale", mail.box("INBOX"));
        click(screen, "Lavoro · otto");
        click(screen, "Regola attiva");
        click(screen, "Salva");
        resumeAndRunWork();
        assertEquals("Cena di venerdì", mail.box("Lavoro"));
        click(screen, "Lavoro · otto");
        click(screen, "Elimina");
        hosts.deliver(ADA, "Bruno <bruno@example.test>", "Alle otto", "Confermo le otto.");
        resumeAndRunWork();
        assertEquals("Verbale, Alle otto", mail.box("INBOX"));
    }

    @Test
    public void oneClickUnsubscribePostsToTheSender() throws Exception {
        Screen screen = start();
        hosts.deliver(ADA, "INBOX", Hosts.parse("From: Notizie <news@example.test>\nTo: " + ADA + "\nSubject: Notizie della settimana\n"
                + "List-Unsubscribe: <mailto:leave@example.test>, <https://unsubscribe.example.test/u/ada-42>\n"
                + "List-Unsubscribe-Post: List-Unsubscribe=One-Click\n\nLe notizie."), false);
        click(screen, "Aggiorna");
        click(screen, "Notizie della settimana");
        click(screen, "⋮");
        click(screen, "Altro");
        click(screen, "Annulla iscrizione");
        assertTrue(screen.text(), screen.text().contains("https://unsubscribe.example.test/u/ada-42"));
        click(screen, "Annulla iscrizione");
        List<StandInHost.Request> posts = hosts.web.requests("POST", "unsubscribe.example.test");
        assertEquals(1, posts.size());
        assertEquals("/u/ada-42", posts.get(0).path);
        assertEquals("List-Unsubscribe=One-Click", posts.get(0).body);
        assertTrue(screen.events().contains("Richiesta di disiscrizione inviata"));
    }

    @Test
    public void unsubscribeLinkMailtoOrNone() throws Exception {
        Screen screen = start();
        hosts.deliver(ADA, "INBOX", Hosts.parse("From: Offerte <shop@example.test>\nTo: " + ADA + "\nSubject: Saldi\n"
                + "List-Unsubscribe: <https://unsubscribe.example.test/u/7>\n\nSaldi!"), false);
        hosts.deliver(ADA, "INBOX", Hosts.parse("From: Circolo <club@example.test>\nTo: " + ADA + "\nSubject: Circolare\n"
                + "List-Unsubscribe: <mailto:leave@example.test?subject=unsubscribe>\n\nCircolare."), false);
        click(screen, "Aggiorna");
        String[] started = new String[3];
        String[] subjects = {"Saldi", "Circolare", "Verbale"};
        for (int i = 0; i < 3; i++) {
            click(screen, subjects[i]);
            click(screen, "⋮");
            click(screen, "Altro");
            click(screen, "Annulla iscrizione");
            if (i < 2) click(screen, "Annulla iscrizione");
            started[i] = screen.events();
            screen.back();
            screen.settle(500, 5000);
        }
        assertTrue(started[0], started[0].contains("started: android.intent.action.VIEW https://unsubscribe.example.test/u/7"));
        assertTrue(started[1], started[1].contains("started: android.intent.action.VIEW mailto:leave@example.test?subject=unsubscribe"));
        assertTrue(started[2], started[2].contains("toast: Nessun collegamento di disiscrizione"));
        assertTrue(hosts.web.requests("POST", "unsubscribe.example.test").isEmpty());
    }
}
