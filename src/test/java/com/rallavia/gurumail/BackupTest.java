package com.rallavia.gurumail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.ui.AttachmentWriter;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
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
            s.settle(500, 20000);
            String t = s.text();
            System.out.println("> " + step + (problem == null ? "" : " ! " + problem) + "\n" + s.events() + t.substring(t.lastIndexOf("== ")));
            assertNull(step, problem);
        }
    }

    /** The system's document picker: answers the app's last request with a document kept in this file. */
    void pick(File file) throws Exception {
        Activity activity = app.get();
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3A" + file.getName());
        shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(document, () -> (java.io.OutputStream) open(file, true));
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(document, () -> (java.io.InputStream) open(file, false));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(document));
        s.settle(500, 30000);
        String t = s.text();
        System.out.println("> pick " + request.getAction() + "\n" + s.events() + t.substring(t.lastIndexOf("== ")));
    }

    static java.io.Closeable open(File file, boolean write) {
        try {
            return write ? new java.io.FileOutputStream(file) : new java.io.FileInputStream(file);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new install: the activity ends, the app's preferences, files and in-memory server registry go. */
    void reinstall() {
        app.pause().stop().destroy();
        for (String name : new String[]{"appearance", "messages", "mail_index", "mailbox_session", "notification_settings", "recipient_history", "security"})
            app.get().getSharedPreferences(name, 0).edit().clear().commit();
        for (File f : app.get().getFilesDir().listFiles()) f.delete();
        AttachmentWriter.accounts.clear();
        AttachmentWriter.sessions.clear();
        AttachmentWriter.shortSessions.clear();
        start();
    }

    @Test
    public void exportThenRestoreOnTheStartScreen() throws Exception {
        hosts.user("ada@example.test", "segreta");
        hosts.deliver("ada@example.test", "bruno@example.test", "Cena di venerdì", "Ci vediamo alle otto?");
        start();
        go("type Indirizzo email ada@example.test", "type Password segreta", "click Accedi");
        s.answerPermission(false);
        app.get().getSharedPreferences("appearance", 0).edit().putInt("color_header", 0xFF123456).commit();
        File zip = new File(app.get().getCacheDir(), "GuruMail-backup.zip");
        go("click ☰", "click Personalizza", "click Crea backup", "click Continua", "click Continua",
                "type Password del backup corta", "type Ripeti la password corta", "click Scegli dove salvare");
        assertEquals(app.get().getString(R.string.backup_password_invalid), ShadowToast.getTextOfLatestToast());
        go("type Password del backup lunga-abbastanza", "type Ripeti la password lunga-abbastanza", "click Scegli dove salvare");
        pick(zip);
        assertEquals(app.get().getString(R.string.backup_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(zip.length() > 0);
        reinstall();
        go("click Ripristina backup (account e impostazioni)");
        pick(zip);
        go("type Password del backup lunga-abbastanza", "click Ripristina");
        System.out.println(s.text());
    }
}
