package com.rallavia.gurumail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Writing and sending mail (compose, reply, forward, quick replies, drafts, mailto links), through MainActivity, against GreenMail. */
@RunWith(RobolectricTestRunner.class)
public class WritingTest {
    @Rule public Hosts hosts = new Hosts();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    Screen screen;
    MimeMessage original;

    @Before
    public void signIn() throws Exception {
        hosts.user("ada@example.test", "segreta");
        original = hosts.deliver("ada@example.test", "Bruno Bianchi <bruno@example.test>", "Cena di venerdì", "Ciao Ada, venerdì?");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        screen = new Screen(activity);
        run("type Indirizzo email ada@example.test", "type Password segreta", "click Accedi");
        see("Cena di venerdì");
    }

    /** type FIELD VALUE / click LABEL [#n], each followed by the app's work settling. */
    void run(String... commands) throws Exception {
        for (String command : commands) {
            String[] w = command.split(" ", 2);
            int n = w[1].matches(".* #\\d") ? w[1].charAt(w[1].length() - 1) - '0' : 1;
            String problem = w[0].equals("type") ? screen.type(w[1], false) : screen.click(n > 1 ? w[1].substring(0, w[1].length() - 3) : w[1], n, false);
            assertNull(command + "\n" + screen.text(), problem);
            screen.settle(300, 20000);
        }
    }

    /** Lets the app work (main looper, background threads) until the screen shows the text (at most 20 s). */
    void see(String text) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !screen.text().contains(text) && System.currentTimeMillis() < end; )
            screen.settle(100, 500);
        assertTrue(screen.text(), screen.text().contains(text));
    }

    /** The count-th message that reached the address (and checks that no other came after it). */
    MimeMessage received(String email, int count) throws Exception {
        MimeMessage[] got = hosts.mail.getReceivedMessagesForDomain(email);
        assertEquals(count, got.length);
        return got[count - 1];
    }

    static String text(Part part) throws Exception {
        Object content = part.getContent();
        return content instanceof Multipart ? text(((Multipart) content).getBodyPart(0)) : String.valueOf(content).replace("\r\n", "\n");
    }

    @Test
    public void composeAndSend() throws Exception {
        File file = new File(activity.getCacheDir(), "verbale.txt");
        Files.write(file.toPath(), "riga uno".getBytes());
        run("click ✎", "click ➤");
        EditText to = (EditText) Screen.find("Destinatario", 1);
        assertEquals(activity.getString(R.string.manual_invalid_fields), String.valueOf(to.getError()));
        to.setError(null); // the error popup goes away as the user types
        run("type Destinatario bruno@example.test", "type Oggetto Verbale", "type Scrivi il messaggio Ciao Bruno",
                "click Richiedi conferma di lettura", "click Allega");
        ((EditText) Screen.find("Scrivi il messaggio", 1)).setSelection(5, 10);
        run("click B");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        run("click ➤");
        MimeMessage sent = received("bruno@example.test", 1);
        assertEquals("Verbale", sent.getSubject());
        assertEquals("ada@example.test", sent.getHeader("Disposition-Notification-To", null));
        Multipart mixed = (Multipart) sent.getContent();
        Multipart text = (Multipart) mixed.getBodyPart(0).getContent();
        assertEquals("Ciao Bruno", String.valueOf(text.getBodyPart(0).getContent()).trim());
        assertTrue(String.valueOf(text.getBodyPart(1).getContent()).contains("<b>Bruno</b>"));
        Part attachment = mixed.getBodyPart(1);
        assertEquals("allegato", attachment.getFileName()); // a file: URI has no display name: the app's fallback
        assertEquals("riga uno", new String(attachment.getInputStream().readAllBytes()));
        assertEquals("[\"bruno@example.test\"]", activity.getSharedPreferences("recipient_history", 0).getString("recipients_ada@example.test", null));
        assertEquals("INBOX", activity.currentFolder2); // back on the account's own mailbox, not the unified one
    }

    @Test
    public void listAtTheStartOfATextThatOpensWithABlankLine() throws Exception {
        run("click ✎");
        EditText body = (EditText) Screen.find("Scrivi il messaggio", 1);
        body.setText("\nCiao Bruno");
        body.setSelection(0);
        run("click ⋯", "click Elenco puntato");
        assertEquals("\u2022 \nCiao Bruno", body.getText().toString());
    }

    @Test
    public void failedSendKeepsTheComposerForAnotherTry() throws Exception {
        hosts.mail.getManagers().getUserManager().getUserByEmail("ada@example.test").setPassword("cambiata");
        run("click ✎", "type Destinatario bruno@example.test", "type Oggetto Riprova", "click ➤");
        see("Invio non riuscito");
        run("click OK");
        hosts.mail.getManagers().getUserManager().getUserByEmail("ada@example.test").setPassword("segreta");
        run("click ➤");
        assertEquals("Riprova", received("bruno@example.test", 1).getSubject());
    }

    @Test
    public void replyAndForward() throws Exception {
        run("click Cena di venerdì", "click Rispondi all'ultimo messaggio ricevuto", "type Scrivi il messaggio Va bene", "click ➤");
        MimeMessage reply = received("bruno@example.test", 1);
        assertEquals("Re: Cena di venerdì", reply.getSubject());
        assertEquals(original.getMessageID(), reply.getHeader("In-Reply-To", null));
        assertEquals(original.getMessageID(), reply.getHeader("References", null));
        assertEquals("Va bene", text(reply).trim());
        see("Va bene"); // back in the conversation, the reply shown first: the original's menu is the second
        run("click ⋮ #2", "click Altro", "click Inoltra", "type Destinatario carla@example.test", "click ➤");
        MimeMessage forward = received("carla@example.test", 1);
        assertEquals("Fwd: Cena di venerdì", forward.getSubject());
        assertTrue(text(forward), text(forward).contains("--- Messaggio inoltrato ---\nDa: Bruno Bianchi <bruno@example.test>\nOggetto: Cena di venerdì\n\nCiao Ada, venerdì?"));
    }

    @Test
    public void reactionAndQuickReply() throws Exception {
        run("click Cena di venerdì", "click ⋮", "click Reagisci", "click \uD83D\uDC4D\uD83C\uDFFB", "click Invia");
        MimeMessage reaction = received("bruno@example.test", 1);
        assertEquals("Re: Cena di venerdì", reaction.getSubject());
        assertEquals(original.getMessageID(), reaction.getHeader("In-Reply-To", null));
        assertEquals("\uD83D\uDC4D\uD83C\uDFFB", text(reaction).trim());
        run("click ⋮", "click Risposte rapide", "click Aggiungi risposta rapida", "click Aggiungi risposta rapida",
                "type Titolo della risposta Grazie", "type Testo della risposta Grazie mille!", "click Salva", "click Indietro", "click Grazie");
        assertTrue(activity.getSharedPreferences("appearance", 0).getString("quick_replies", "").contains("\"title\":\"Grazie\""));
        run("click ➤");
        MimeMessage quick = received("bruno@example.test", 2);
        assertEquals("Re: Cena di venerdì", quick.getSubject());
        assertEquals(original.getMessageID(), quick.getHeader("In-Reply-To", null));
        assertEquals("Grazie mille!", text(quick).trim());
    }

    @Test
    public void draftsAutosaveAndComeBack() throws Exception {
        run("click ✎", "type Destinatario bruno@example.test", "type Oggetto Bozza", "type Scrivi il messaggio Da finire");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("Da finire", activity.accountStore.loadDraft("ada@example.test").optString("body")); // saved while typing
        screen.type("Scrivi il messaggio Da finire domani", false);
        controller.pause().resume();
        assertEquals("Da finire domani", activity.accountStore.loadDraft("ada@example.test").optString("body")); // saved on pause
        run("click ‹", "click ✎");
        see("Oggetto: Bozza");
        run("click Riprendi bozza");
        see("[Scrivi il messaggio: Da finire domani]");
        run("click ➤");
        assertEquals("Bozza", received("bruno@example.test", 1).getSubject());
        assertNull(activity.accountStore.loadDraft("ada@example.test"));
        run("click ✎", "type Oggetto Da buttare", "click ‹", "click ✎", "click Elimina bozza", "click Elimina");
        assertNull(activity.accountStore.loadDraft("ada@example.test"));
    }

    @Test
    public void mailtoOpensTheComposer() throws Exception {
        controller.newIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:carla@example.test?subject=Ciao&body=Come%20stai%3F")));
        see("[Destinatario: carla@example.test]");
        see("[Oggetto: Ciao]"); // as the link gives it
        see("Come stai?");
    }
}
