package com.rallavia.gurumail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import app.ui.MailAppUtils;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import gurumail.host.StandInHost;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Update check and in-app update, news and changelog, contacting support and the guide. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
    static final String ADA = "ada@example.test";
    static final String VERSION_URL = "https://downloads.example/files/mailapp-version.json";

    @Rule public Hosts hosts = new Hosts();
    ActivityController<MainActivity> app;
    Screen screen;
    final StringBuilder events = new StringBuilder();
    byte[] apk;

    @Before
    public void vendorHost() throws Exception {
        MailAppUtils.updateChecking = false; // statics outlive a test
        MailAppUtils.checkCount = 0;
        apk = Files.readAllBytes(Paths.get(Hosts.resource("updates/MailApp-2.apk")));
        hosts.web.file("https://vendor.example/files/app-changelog.json",
                Files.readAllBytes(Paths.get(Hosts.resource("updates/changelog.json"))), "application/json");
    }

    /** The vendor's version file offers versionCode (this build is 1) with the APK and the given SHA-256. */
    void offer(int versionCode, String sha256) {
        hosts.web.file(VERSION_URL, ("{\"versionCode\":" + versionCode + ",\"versionName\":\"1." + (versionCode - 1)
                + "\",\"apkUrl\":\"https://downloads.example/files/MailApp-2.apk\",\"sha256\":\"" + sha256 + "\"}").getBytes(), "application/json");
        hosts.web.file("https://downloads.example/files/MailApp-2.apk", apk, "application/vnd.android.package-archive");
    }

    static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    void launch() throws Exception {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        screen = new Screen(app.get());
        screen.settle(500, 15000);
        events.append(screen.events());
    }

    void ui(String... steps) throws Exception {
        for (String step : steps) {
            String[] c = step.split(" ", 2);
            String problem = c[0].equals("type") ? screen.type(c[1], false) : screen.click(c[1], 1, false);
            assertNull(step, problem);
            screen.settle(500, 15000);
            events.append(screen.events());
        }
    }

    void signIn() throws Exception {
        ui("type Indirizzo email " + ADA, "type Password segreta", "click Accedi");
    }

    int versionChecks() {
        return hosts.web.requests("GET", "downloads.example").stream().filter(r -> r.path.endsWith("mailapp-version.json")).toArray().length;
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        offer(2, sha256(apk));
        launch(); // onResume checks
        assertTrue(screen.text(), screen.text().contains("GuruMail 1.1 disponibile"));

        ui("click Scarica");
        List<StandInHost.Request> got = hosts.web.requests("GET", "downloads.example");
        assertEquals("/files/MailApp-2.apk v=2", got.get(got.size() - 1).path + " " + got.get(got.size() - 1).query);
        ui("click Impostazioni"); // the installer needs the unknown-sources permission first
        Intent asked = shadowOf(app.get()).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", asked.getAction());
        shadowOf(app.get().getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(app.get()).receiveResult(asked, Activity.RESULT_OK, null);

        Intent install = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.example.postbox.updateapk/Postbox.apk application/vnd.android.package-archive",
                install.getData() + " " + install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // what the installer reads (the descriptor is not closed here: Robolectric's close needs java.io opened)
        ParcelFileDescriptor served = app.get().getContentResolver().openFileDescriptor(install.getData(), "r");
        assertArrayEquals(apk, new FileInputStream(served.getFileDescriptor()).readAllBytes());
    }

    @Test
    public void wrongHashIsRefusedChecksKeepTheirIntervalAndNoNewerVersionIsSaid() throws Exception {
        hosts.user(ADA, "segreta");
        offer(2, "0".repeat(64));
        launch();
        ui("click Scarica");
        assertTrue(screen.text(), screen.text().contains("Aggiornamento non riuscito"));
        assertFalse(UpdateApkProvider.getApkFile(app.get()).exists());
        ui("click OK");

        app.pause().resume(); // back in the app: checked a moment ago, so not again
        screen.settle(500, 15000);
        assertEquals(1, versionChecks());

        offer(1, sha256(apk));
        signIn();
        ui("click ☰", "click Novità e aggiornamenti", "click Controlla aggiornamenti");
        assertEquals(2, versionChecks());
        assertTrue(screen.text(), screen.text().contains("GuruMail è già aggiornato."));
    }

    @Test
    public void changelogInTheAppsLanguageAndNewsLinks() throws Exception {
        hosts.user(ADA, "segreta");
        launch();
        signIn();
        ui("click ☰", "click Novità e aggiornamenti", "click Novità della versione");
        String news = screen.text();
        assertTrue(news, news.contains("ExampleApp 1.1\n• Aggiornamento dall'app\n• Notifiche per cartella\n\nExampleApp 1.0\n• Prima versione"));

        ui("click Indietro", "click Recensione ufficiale", "click Canale Telegram");
        assertTrue(events.toString(), events.toString().contains("started: android.intent.action.VIEW https://mailapp.example/app-email/\n"
                + "started: android.intent.action.VIEW tg://resolve?domain=example_channel\n"));

        app.get().getSharedPreferences("appearance", 0).edit().putString("language", "en").commit(); // Lingua: English
        app.recreate();
        screen = new Screen(app.get());
        screen.settle(500, 15000);
        ui("click ☰", "click " + app.get().getString(R.string.news_updates), "click " + app.get().getString(R.string.version_news));
        assertTrue(screen.text(), screen.text().contains("ExampleApp 1.1\n• In-app update\n• Per-folder notifications"));
    }

    @Test
    public void writeToUsAndTheGuide() throws Exception {
        hosts.user(ADA, "segreta");
        launch();
        signIn();
        ui("click ☰", "click Scrivici", "click Scrivici un'email", "click Scrivici su Telegram");
        assertTrue(events.toString(), events.toString().contains("started: android.intent.action.SENDTO mailto:support@mailapp.example\n"
                + "started: android.intent.action.VIEW tg://resolve?domain=ExampleSupportBot\n"));

        screen.back();
        ui("click ☰", "click Guida");
        String guide = screen.text();
        assertTrue(guide, guide.contains("== dialog ==\nGuida\nPosta in arrivo\n") && guide.contains("Scrivere email"));
    }
}
