package com.rallavia.gurumail.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import gurumail.host.StandInHost;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The test host itself: keystore stand-in, GreenMail over TLS by name, the stand-in HTTPS host, Screen. */
@RunWith(RobolectricTestRunner.class)
public class HostsTest {
    @Rule public Hosts hosts = new Hosts();

    @Test public void androidKeyStore() throws Exception {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        assertNull(store.getKey("k", null));
        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder("k", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").build());
        SecretKey key = generator.generateKey();
        assertSame(key, store.getKey("k", null));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] sealed = cipher.doFinal("segreto".getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, cipher.getIV()));
        assertEquals("segreto", new String(cipher.doFinal(sealed), StandardCharsets.UTF_8));
    }

    @Test public void mailOverTlsByName() throws Exception {
        hosts.user("ada@example.test", "pw");
        hosts.deliver("ada@example.test", "Bruno Bianchi <bruno@example.test>", "Cena di venerdì", "Ciao Ada");
        Properties p = new Properties();
        p.put("mail.imaps.ssl.checkserveridentity", "true");
        p.put("mail.smtps.ssl.checkserveridentity", "true");
        p.put("mail.smtps.auth", "true");
        Session session = Session.getInstance(p);
        javax.mail.internet.MimeMessage reply = Hosts.parse("From: ada@example.test\nTo: ada@example.test\nSubject: Re: Cena\n\nSì");
        Transport transport = session.getTransport("smtps");
        transport.connect("smtp.example.test", 3465, "ada@example.test", "pw");
        transport.sendMessage(reply, reply.getAllRecipients());
        transport.close();
        Store store = session.getStore("imaps");
        store.connect("imap.example.test", 3993, "ada@example.test", "pw");
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_ONLY);
        assertEquals(2, inbox.getMessageCount());
        assertEquals("Cena di venerdì", inbox.getMessage(1).getSubject());
        assertEquals("Bruno Bianchi", ((javax.mail.internet.InternetAddress) inbox.getMessage(1).getFrom()[0]).getPersonal());
        store.close();
    }

    static String fetch(String url, String method, String key, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (key != null) c.setRequestProperty("x-goog-api-key", key);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        return status + " " + (status < 400 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "");
    }

    @Test public void standInHost() throws Exception {
        String xml = fetch("https://autoconfig.example.test/mail/config-v1.1.xml?emailaddress=ada%40example.test", "GET", null, null);
        assertTrue(xml, xml.startsWith("200 ") && xml.contains("<hostname>imap.example.test</hostname><port>3993</port>"));
        assertTrue(fetch("https://autoconfig.thunderbird.net/v1.1/example.test", "GET", null, null).contains("smtp.example.test"));
        assertEquals("404 ", fetch("https://autoconfig.thunderbird.net/v1.1/unknown.example", "GET", null, null));
        hosts.web.file("https://downloads.example/files/mailapp-version.json", "{\"versionCode\":2}".getBytes(StandardCharsets.UTF_8), "application/json");
        assertEquals("200 {\"versionCode\":2}", fetch("https://downloads.example/files/mailapp-version.json?t=5", "GET", null, null));
        hosts.web.gemini("chiave");
        String request = "{\"system_instruction\":{\"parts\":[{\"text\":\"Riassumi\"}]},\"contents\":[{\"role\":\"user\",\"parts\":[{\"text\":\"Ciao Ada\"}]}]}";
        String answer = fetch("https://generativelanguage.googleapis.com/v1beta/models/gemini-test:generateContent", "POST", "chiave", request);
        assertEquals("[gemini-test] Riassumi\n\nCiao Ada", new JSONObject(answer.substring(4)).getJSONArray("candidates").getJSONObject(0)
                .getJSONObject("content").getJSONArray("parts").getJSONObject(0).getString("text"));
        assertEquals("403 ", fetch("https://generativelanguage.googleapis.com/v1beta/models/gemini-test:generateContent", "POST", "altra", request));
        assertEquals("200 ", fetch("https://unsubscribe.example.test/u/1", "POST", null, "List-Unsubscribe=One-Click"));
        StandInHost.Request post = hosts.web.requests("POST", "unsubscribe.example.test").get(0);
        assertEquals("/u/1 List-Unsubscribe=One-Click", post.path + " " + post.body);
    }

    @Test public void screen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        TextView title = new TextView(activity);
        EditText field = new EditText(activity);
        field.setHint("Indirizzo email");
        Button button = new Button(activity);
        button.setText("Accedi");
        button.setOnClickListener(v -> new AlertDialog.Builder(activity).setMessage("Ciao " + field.getText())
                .setPositiveButton("OK", (d, w) -> title.setText("fatto")).show());
        layout.addView(title);
        layout.addView(field);
        layout.addView(button);
        activity.setContentView(layout);
        Screen screen = new Screen(activity);
        assertNull(screen.type("Indirizzo email ada@example.test", false));
        assertNull(screen.click("Accedi", 1, false));
        screen.settle(100, 2000);
        assertTrue(screen.text(), screen.text().endsWith("== dialog ==\nCiao ada@example.test\n(OK)\n"));
        screen.back();
        screen.settle(100, 2000);
        assertEquals(1, Screen.windows().size());
        assertNull(screen.click("Accedi", 1, false));
        screen.settle(100, 2000);
        assertNull(screen.click("OK", 1, false));
        screen.settle(100, 2000);
        assertEquals("== screen ==\nfatto\n[Indirizzo email: ada@example.test]\n(Accedi)\n", screen.text());
    }
}
