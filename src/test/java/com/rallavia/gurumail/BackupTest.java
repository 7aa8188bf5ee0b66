package com.rallavia.gurumail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import app.ui.AttachmentWriter;
import app.ui.BackupExportTask;
import app.ui.MailStore;

import com.rallavia.gurumail.host.Documents;
import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Encrypted backup export and restore (also from the start screen's button), and a wrong password. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    static final String PASSWORD = "lunga-abbastanza";
    @Rule public Hosts hosts = new Hosts();
    ActivityController<MainActivity> app;
    Screen s;

    void start() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        s = new Screen(app.get());
    }

    void go(String... steps) throws Exception {
        for (String step : steps) {
            String[] c = step.split(" ", 2);
            String problem = c[0].equals("type") ? s.type(c[1], false) : s.click(c[1], 1, false);
            assertNull(step + "\n" + s.text(), problem);
            s.settle(500, 20000);
        }
    }

    /** The system's document picker: answers the app's last request with that file. */
    void pick(File file) throws Exception {
        s.events();
        assertNull(s.pick(file.getPath()));
        s.settle(500, 30000);
    }

    /** A new install: the activity ends; the app's preferences, files and in-memory server state go. */
    void reinstall() {
        app.pause().stop().destroy();
        for (String name : new String[]{"appearance", "messages", "mail_index", "mailbox_session", "notification_settings", "recipient_history", "security"})
            app.get().getSharedPreferences(name, 0).edit().clear().commit();
        for (File f : app.get().getFilesDir().listFiles()) f.delete();
        AttachmentWriter.accounts.clear();
        AttachmentWriter.cache.clear();
        AttachmentWriter.sessions.clear();
        AttachmentWriter.shortSessions.clear();
        start();
    }

    @Test
    public void backupOfAccountAndSettingsComesBackOnANewInstall() throws Exception {
        hosts.user("ada@example.test", "segreta");
        hosts.deliver("ada@example.test", "bruno@example.test", "Cena di venerdì", "Ci vediamo alle otto?");
        start();
        go("type Indirizzo email ada@example.test", "type Password segreta", "click Accedi");
        s.events();
        s.answerPermission(false);
        File wallpaper = new File(app.get().getFilesDir(), "gurumail-wallpaper.image");
        try (OutputStream out = new FileOutputStream(wallpaper)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] image = Files.readAllBytes(wallpaper.toPath());
        app.get().getSharedPreferences("appearance", 0).edit().putInt("color_header", 0xFF123456)
                .putString("wallpaper", Uri.fromFile(wallpaper).toString()).commit();

        File zip = new File(app.get().getCacheDir(), "GuruMail-backup.zip");
        go("click ☰", "click Personalizza", "click Crea backup", "click Continua", "click Continua",
                "type Password del backup corta", "type Ripeti la password corta", "click Scegli dove salvare");
        assertEquals(app.get().getString(R.string.backup_password_invalid), ShadowToast.getTextOfLatestToast());
        go("type Password del backup " + PASSWORD, "type Ripeti la password " + PASSWORD, "click Scegli dove salvare");
        pick(zip);
        assertEquals(app.get().getString(R.string.backup_saved), ShadowToast.getTextOfLatestToast());
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) entries.add(e.getName());
        }
        assertEquals(List.of("backup.enc"), entries);
        assertFalse(new String(Files.readAllBytes(zip.toPath()), "ISO-8859-1").contains("ada@example.test"));

        hosts.deliver("ada@example.test", "carla@example.test", "Dopo il backup", "Arrivata più tardi");
        reinstall();
        go("click Ripristina backup (account e impostazioni)");
        pick(zip);
        go("type Password del backup " + PASSWORD, "click Ripristina");
        assertTrue(s.text(), s.text().contains("Dopo il backup"));
        assertEquals("ada@example.test", app.get().accountEmail);
        assertEquals(0xFF123456, app.get().headerColor);
        assertArrayEquals(image, Files.readAllBytes(wallpaper.toPath()));
    }

    @Test
    public void aWrongPasswordIsRefusedAndNothingIsRestored() throws Exception {
        hosts.user("ada@example.test", "segreta");
        start();
        File zip = new File(app.get().getCacheDir(), "GuruMail-backup.zip");
        new MailStore(app.get()).saveAccount("ada@example.test", "segreta");
        new BackupExportTask(app.get(), true, Documents.uri(zip), PASSWORD, 1, new ArrayList(), null).run();
        reinstall();
        go("click Ripristina backup (account e impostazioni)");
        pick(zip);
        go("type Password del backup sbagliata-davvero", "click Ripristina");
        assertTrue(s.text(), s.text().contains("Password errata o backup danneggiato"));
        assertTrue(new MailStore(app.get()).listAccountAddresses().isEmpty());
    }
}
