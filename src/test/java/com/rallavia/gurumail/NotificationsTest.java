package com.rallavia.gurumail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import app.ui.AttachmentWriter;
import app.ui.MailAppUtils;
import app.ui.MailStore;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Flags;

import mail.work.WorkManagerImpl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** New-mail notifications, their actions and their settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1000dp") // a phone tall enough to show the whole notification settings list
public class NotificationsTest {
    static final String ADA = "ada@example.test";

    @Rule public Hosts hosts = new Hosts();
    ActivityController<MainActivity> app;
    Screen screen;
    GreenMailUser ada;
    final StringBuilder events = new StringBuilder();

    @Before
    public void forgetServerSessions() {
        // the app's static caches outlive a test: connections to the previous test's GreenMail, back-off times
        AttachmentWriter.sessions.clear();
        AttachmentWriter.shortSessions.clear();
        AttachmentWriter.folderLists.clear();
        MailAppUtils.backoff.clear();
    }

    void ui(String... steps) throws Exception {
        for (String step : steps) {
            String[] c = step.split(" ", 2);
            String problem = c[0].equals("type") ? screen.type(c[1], false)
                    : c[0].equals("allow") ? screen.answerPermission(true) : screen.click(c[1], 1, false);
            assertNull(step, problem);
            screen.settle(500, 15000);
            events.append(screen.events());
        }
    }

    /** Signs in through the form; the app then asks to post notifications and the user allows it. */
    void signIn() throws Exception {
        ada = hosts.user(ADA, "segreta");
        hosts.mail.getManagers().getImapHostManager().createMailbox(ada, "Trash");
        hosts.deliver(ADA, "bruno@example.test", "Vecchia", "già letta da altri");
        app = Robolectric.buildActivity(MainActivity.class).setup();
        screen = new Screen(app.get());
        ui("type Indirizzo email " + ADA, "type Password segreta", "click Accedi", "allow");
        watch(1); // the first check only notes what is already there
    }

    /** Moves the clock of the background work (WorkManager replacement) and runs what falls due. */
    void watch(int minutes) {
        shadowOf(WorkManagerImpl.getInstance(app.get()).handler.getLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    void mail(String from, String subject, String body) throws Exception {
        hosts.deliver(ADA, "INBOX", Hosts.parse("From: " + from + "\nTo: " + ADA + "\nSubject: " + subject + "\n\n" + body), false);
    }

    List<Notification> shown() {
        return shadowOf((NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    Notification shown(String title) {
        for (Notification n : shown()) if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        return null;
    }

    static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static List<String> actions(Notification n) {
        ArrayList<String> titles = new ArrayList<>();
        for (Notification.Action a : n.actions) titles.add(a.title.toString());
        return titles;
    }

    /** A button of the notification that sends a broadcast (read / trash): the receiver runs, then its work. */
    void press(Notification n, String action) throws Exception {
        n.actions[actions(n).indexOf(action)].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(WorkManagerImpl.getInstance(app.get()).handler.getLooper()).idle();
    }

    /** A tap that opens the app: Android hands the intent to the activity on top (singleTop). */
    void open(PendingIntent intent) throws Exception {
        intent.send();
        shadowOf(Looper.getMainLooper()).idle();
        app.newIntent(shadowOf(app.get().getApplication()).getNextStartedActivity());
        screen.settle(500, 15000);
    }

    List<String> server(String folder) throws Exception {
        ArrayList<String> out = new ArrayList<>();
        MailFolder box = hosts.mail.getManagers().getImapHostManager().getFolder(ada, folder);
        for (StoredMessage m : box.getMessages())
            out.add(m.getMimeMessage().getSubject() + (m.isSet(Flags.Flag.SEEN) ? " (letta)" : ""));
        return out;
    }

    /** GreenMail sets \Seen on any body fetch, even in the read-only (EXAMINE) session of the check; a server
     *  leaves the flag alone. Put it back to what the server would show. */
    void unseenOnServer() throws Exception {
        for (StoredMessage m : hosts.mail.getManagers().getImapHostManager().getFolder(ada, "INBOX").getMessages())
            m.setFlag(Flags.Flag.SEEN, false);
    }

    SharedPreferences prefs(String name) {
        return app.get().getSharedPreferences(name, 0);
    }

    @Test
    public void newMailIsNotified() throws Exception {
        signIn();
        assertTrue(events.toString(), events.toString().contains("toast: Notifiche attivate"));
        assertEquals(ADA, prefs("messages").getString("notification_account", null));
        String secret = prefs("messages").getString("notification_secret", "");
        assertFalse(secret, secret.isEmpty() || secret.contains("segreta"));
        assertTrue(WorkManagerImpl.getInstance(app.get()).database.unique.containsKey("gurumail-inbox-watch"));
        assertTrue(shown().isEmpty());

        mail("Carla Rossi <carla@example.test>", "Nuova riunione", "Domani alle 9");
        watch(15);
        Notification message = shown("Carla Rossi");
        assertEquals("Nuova riunione\nDomani alle 9", text(message));
        assertEquals(ADA, message.extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
        assertEquals("mail_details_v1", message.getChannelId());
        assertEquals(List.of("Rispondi", "Segna come letta", "Elimina"), actions(message));
        Notification summary = shown("GuruMail");
        assertEquals("1 nuova email", text(summary));
        assertEquals("new_mail", summary.getChannelId());
    }

    @Test
    public void readAndTrashFromTheNotificationAndRetryWhenRefused() throws Exception {
        signIn();
        mail("Carla Rossi <carla@example.test>", "Da leggere", "uno");
        mail("Dario Neri <dario@example.test>", "Da buttare", "due");
        mail("Elena Bruni <elena@example.test>", "Da riprovare", "tre");
        watch(15);
        unseenOnServer();

        press(shown("Carla Rossi"), "Segna come letta");
        assertTrue(server("INBOX").toString(), server("INBOX").contains("Da leggere (letta)"));
        assertNull(shown("Carla Rossi"));

        press(shown("Dario Neri"), "Elimina");
        assertEquals(List.of("Da buttare"), server("Trash"));
        assertNull(shown("Dario Neri"));

        ada.setPassword("cambiata");
        press(shown("Elena Bruni"), "Elimina");
        assertTrue(server("INBOX").contains("Da riprovare"));
        Notification retry = shown("Azione sull'email non riuscita");
        assertEquals("Da riprovare", text(retry));
        assertEquals(List.of("Segna come letta", "Elimina"), actions(retry));
    }

    @Test
    public void openAndReplyFromTheNotification() throws Exception {
        signIn();
        mail("Carla Rossi <carla@example.test>", "Nuova riunione", "Domani alle 9");
        mail("Dario Neri <dario@example.test>", "Preventivo", "In allegato");
        watch(15);
        Notification dario = shown("Dario Neri");

        open(shown("Carla Rossi").contentIntent);
        String chat = screen.text();
        assertTrue(chat, chat.contains("Nuova riunione") && chat.contains("Domani alle 9") && chat.contains("(Seleziona email)"));

        open(dario.actions[actions(dario).indexOf("Rispondi")].actionIntent);
        String composer = screen.text();
        assertTrue(composer, composer.contains("[Destinatario: dario@example.test]") && composer.contains("[Oggetto: Re: Preventivo]"));
    }

    @Test
    public void soundAndFolderSettingsRuleTheNotifications() throws Exception {
        signIn();
        ui("click ☰", "click Personalizza", "click Notifiche", "click Suono per email ricevute");
        assertTrue(screen.text().contains("Suono per email ricevute: disattivato"));
        assertFalse(prefs("notification_settings").getBoolean("sound_received", true));
        mail("Carla Rossi <carla@example.test>", "Senza suono", "zitto");
        watch(15);
        assertEquals("mail_details_silent_v1", shown("Carla Rossi").getChannelId());
        assertEquals("new_mail_silent", shown("GuruMail").getChannelId());

        ui("click Cartelle con notifiche", "click " + ADA + " · INBOX", "click Salva");
        assertTrue(prefs("messages").getBoolean(MailStore.notificationFolderKey(ADA, "INBOX"), false));
        mail("Dario Neri <dario@example.test>", "In una cartella muta", "niente notifica");
        watch(15);
        assertNull(shown("Dario Neri"));
    }

    @Test
    public void checkBackgroundAndTurningOff() throws Exception {
        signIn();
        ui("click ☰", "click Personalizza", "click Notifiche", "click Controllo notifiche");
        String status = screen.text();
        assertTrue(status, status.contains("Stato notifiche") && status.contains("Controllo notifiche ✓"));

        ui("click Indietro", "click Attività in background", "click Impostazioni dell'app");
        assertTrue(events.toString(), events.toString().contains("started: android.settings.APPLICATION_DETAILS_SETTINGS package:com.rallavia.gurumail"));

        ui("click ☰", "click Personalizza", "click Notifiche", "click Disattiva notifiche");
        assertTrue(screen.text().contains("Attiva notifiche"));
        assertFalse(prefs("messages").contains("notification_secret"));
        assertTrue(prefs("notification_settings").getBoolean("notifications_off_" + ADA, false));
        assertFalse(WorkManagerImpl.getInstance(app.get()).database.unique.containsKey("gurumail-inbox-watch"));
        mail("Carla Rossi <carla@example.test>", "Dopo lo spegnimento", "silenzio");
        watch(15);
        assertTrue(shown().isEmpty());
    }
}
