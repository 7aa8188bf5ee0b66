package com.rallavia.gurumail.host;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.speech.tts.Voice;

import com.icegreen.greenmail.imap.ImapServer;
import com.icegreen.greenmail.server.AbstractServer;
import com.icegreen.greenmail.smtp.SmtpServer;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import gurumail.host.StandInHost;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import jakarta.mail.Flags;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The machine around the app for a test or the start command: GreenMail (IMAPS 3993, SMTPS 3465, IMAP 3143,
 * SMTP 3025 on 127.0.0.1, certificate from src/test/resources/tls/server.p12; the same mailboxes also on IMAPS 993 and
 * SMTPS 465, the ports of the app's own provider settings, e.g. imap.mail.yahoo.com:993, for OAuth sign-ins with
 * XOAUTH2), the stand-in HTTPS host on 127.0.0.1:443 (autoconfig of every user's domain points at GreenMail's
 * IMAPS/SMTPS; OAuth codes, tokens and userinfo), and the Android Keystore stand-in. Use inside a Robolectric test as
 * {@code @Rule public Hosts hosts = new Hosts();}.
 */
public class Hosts extends ExternalResource {
    public static final String DOMAIN = "example.test";
    public static final String KEYSTORE_PASSWORD = "changeit";

    public GreenMail mail;
    public StandInHost web;
    public AndroidKeyStoreStandIn keyStore;
    // IMAPS 993 and SMTPS 465 beside GreenMail's own servers, on its mailboxes (its managers)
    public AbstractServer[] providerPorts = new AbstractServer[0];

    /** A file of src/test/resources (the tests and the start run from the project folder). */
    public static String resource(String name) {
        return new File("src/test/resources/" + name).getAbsolutePath();
    }

    @Override
    public void before() throws Exception {
        if (System.getProperty("greenmail.tls.keystore.file") == null) {
            System.setProperty("greenmail.tls.keystore.file", resource("tls/server.p12"));
            System.setProperty("greenmail.tls.keystore.password", KEYSTORE_PASSWORD);
        }
        keyStore = AndroidKeyStoreStandIn.register();
        n3.e_2.instance = null; // a fresh install: no translation model downloaded yet
        // The phone's ABI is this machine's (Robolectric says armeabi-v7a), so a native library it downloads can load.
        ShadowBuild.setSupportedAbis(new String[]{System.getProperty("os.arch").matches("aarch64|arm64") ? "arm64-v8a" : "x86_64"});
        // The phone is online: its active network reaches the internet (over Wi-Fi).
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // The phone's speech engine has offline voices for English and Italian (the phone's language, robolectric.properties).
        for (Locale voice : new Locale[]{Locale.US, Locale.ITALY})
            ShadowTextToSpeech.addVoice(new Voice(voice.toLanguageTag() + "-local", voice, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        mail = new GreenMail(new ServerSetup[]{ServerSetupTest.IMAPS, ServerSetupTest.SMTPS, ServerSetupTest.IMAP, ServerSetupTest.SMTP});
        mail.start();
        providerPorts = new AbstractServer[]{new ImapServer(new ServerSetup(993, null, ServerSetup.PROTOCOL_IMAPS), mail.getManagers()),
                new SmtpServer(new ServerSetup(465, null, ServerSetup.PROTOCOL_SMTPS), mail.getManagers())};
        for (AbstractServer server : providerPorts) server.startService();
        for (AbstractServer server : providerPorts)
            if (!server.waitTillRunning(5000)) throw new IllegalStateException("GreenMail did not start " + server);
        web = new StandInHost().start(Integer.getInteger("gurumail.host.port", 443), System.getProperty("greenmail.tls.keystore.file"),
                System.getProperty("greenmail.tls.keystore.password", KEYSTORE_PASSWORD));
        publish(DOMAIN);
    }

    @Override
    public void after() {
        if (web != null) web.stop();
        for (AbstractServer server : providerPorts) server.stopService();
        if (mail != null) mail.stop();
    }

    /** Autoconfig for the domain: imap./smtp.example.test for the test domain, localhost for any other. */
    public void publish(String domain) {
        boolean test = domain.equals(DOMAIN);
        web.mailDomain(domain, test ? "imap." + DOMAIN : "localhost", ServerSetupTest.IMAPS.getPort(),
                test ? "smtp." + DOMAIN : "localhost", ServerSetupTest.SMTPS.getPort());
    }

    /** A mailbox whose IMAP/SMTP login is the address itself (what the app sends). */
    public GreenMailUser user(String email, String password) {
        publish(email.substring(email.indexOf('@') + 1).toLowerCase(Locale.ROOT));
        return mail.setUser(email, email, password);
    }

    /**
     * The provider's sign-in issues an access token for a user of the mail server (null for another address): the
     * userinfo stand-ins answer it with the address, and GreenMail, which checks an XOAUTH2 token as the user's
     * password, takes it from now on as the user's secret (the password no longer logs in).
     */
    public String token(String email) {
        GreenMailUser user = mail.getManagers().getUserManager().getUserByEmail(email);
        if (user == null) return null;
        String token = web.token(email);
        user.setPassword(token);
        return token;
    }

    /** The provider's token endpoint: the access token for an authorization code that the stand-in issued (once), else null. */
    public String exchange(String code) {
        String email = code == null ? null : web.codes.remove(code);
        return email == null ? null : token(email);
    }

    /** A message from its text (headers, blank line, body; UTF-8 allowed, re-encoded as MIME wants). */
    public static MimeMessage parse(String rawMessage) throws Exception {
        Properties properties = new Properties();
        properties.put("mail.mime.allowutf8", "true");
        MimeMessage message = new MimeMessage(Session.getInstance(properties),
                new ByteArrayInputStream(rawMessage.replaceAll("\r?\n", "\r\n").getBytes(StandardCharsets.UTF_8)));
        if (message.getSentDate() == null) message.setSentDate(new Date());
        if (message.getSubject() != null) message.setSubject(message.getSubject(), "UTF-8");
        for (String name : new String[]{"From", "To", "Cc", "Reply-To"}) {
            String value = message.getHeader(name, ",");
            if (value == null) continue;
            InternetAddress[] addresses = InternetAddress.parseHeader(value, false);
            for (int i = 0; i < addresses.length; i++)
                addresses[i] = new InternetAddress(addresses[i].getAddress(), addresses[i].getPersonal(), "UTF-8");
            message.setHeader(name, InternetAddress.toString(addresses));
        }
        if (message.getHeader("Content-Type") == null) message.setHeader("Content-Type", "text/plain; charset=UTF-8");
        String messageId = message.getMessageID();
        message.saveChanges();
        if (messageId != null) message.setHeader("Message-ID", messageId);
        return message;
    }

    /** Puts a message into the user's folder (created when missing); seen sets \Seen. */
    public void deliver(String email, String folder, MimeMessage message, boolean seen) throws Exception {
        GreenMailUser user = mail.getManagers().getUserManager().getUserByEmail(email);
        MailFolder target = mail.getManagers().getImapHostManager().getFolder(user, folder);
        if (target == null) target = mail.getManagers().getImapHostManager().createMailbox(user, folder);
        target.appendMessage(message, seen ? new Flags(Flags.Flag.SEEN) : new Flags(), message.getSentDate());
    }

    /** A plain text message from → to in the recipient's INBOX. */
    public MimeMessage deliver(String to, String from, String subject, String body) throws Exception {
        MimeMessage message = parse("From: " + from + "\nTo: " + to + "\nSubject: " + subject + "\n\n" + body);
        deliver(to, "INBOX", message, false);
        return message;
    }
}
