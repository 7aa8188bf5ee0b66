package com.rallavia.gurumail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import java.io.File;
import java.nio.file.Files;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs of jobs.md C 13-15 and 38: writing and sending mail, through MainActivity, against GreenMail. */
@RunWith(RobolectricTestRunner.class)
public class WritingTest {
    @Rule public Hosts hosts = new Hosts();
    MainActivity activity;
    Screen screen;

    @Before
    public void signIn() throws Exception {
        hosts.user("ada@example.test", "segreta");
        hosts.user("bruno@example.test", "bruno");
        hosts.deliver("ada@example.test", "Bruno Bianchi <bruno@example.test>", "Cena di venerdì", "Ciao Ada, venerdì?");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = new Screen(activity);
        run("type Indirizzo email ada@example.test", "type Password segreta", "click Accedi");
        see("Cena di venerdì");
    }

    /** Lets the app work (main looper, background threads) until the screen shows the text (at most 20 s). */
    void see(String text) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !screen.text().contains(text) && System.currentTimeMillis() < end; )
            screen.settle(100, 500);
        assertTrue(screen.text(), screen.text().contains(text));
    }

    void run(String... commands) throws Exception {
        for (String command : commands) {
            String[] w = command.split(" ", 2);
            String problem = w[0].equals("type") ? screen.type(w[1], false) : w[0].equals("click") ? screen.click(w[1], 1, false) : null;
            assertNull(command + "\n" + screen.text(), problem);
            screen.settle(300, 20000);
        }
    }

    MimeMessage[] inbox(String email) throws Exception {
        return hosts.mail.getReceivedMessagesForDomain(email);
    }

    @Test
    public void composeAndSend() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "verbale.txt");
        Files.write(file.toPath(), "riga uno".getBytes());
        run("click ✎", "click ➤");
        EditText to = (EditText) Screen.find("Destinatario", 1);
        assertEquals(activity.getString(R.string.manual_invalid_fields), String.valueOf(to.getError()));
        to.setError(null); // the error popup goes away as the user types
        run("type Destinatario bruno@example.test", "type Oggetto Verbale", "type Scrivi il messaggio Ciao Bruno", "click Richiedi conferma di lettura", "click Allega");
        EditText body = (EditText) Screen.find("Scrivi il messaggio", 1);
        body.setSelection(5, 10);
        run("click B");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        run("click ➤");
        MimeMessage[] got = inbox("bruno@example.test");
        assertEquals(1, got.length);
        MimeMessage sent = got[0];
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
    }
}
