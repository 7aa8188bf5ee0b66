package com.rallavia.gurumail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import java.time.Duration;

import javax.mail.Flags;

import mail.work.WorkManagerImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NotificationsTest {
    @Rule public Hosts hosts = new Hosts();

    void step(Screen s, String what) throws Exception {
        String[] c = what.split(" ", 2);
        String r = c[0].equals("click") ? s.click(c[1], 1, false) : c[0].equals("type") ? s.type(c[1], false) : null;
        if (c[0].equals("deny")) r = s.answerPermission(false);
        if (c[0].equals("allow")) r = s.answerPermission(true);
        if (c[0].equals("back")) s.back();
        s.settle(800, 15000);
        System.out.println("> " + what + (r == null ? "" : "  ! " + r) + "\n" + s.events() + s.text());
    }

    void flags(String folder) throws Exception {
        MailFolder f = hosts.mail.getManagers().getImapHostManager().getFolder(hosts.mail.getManagers().getUserManager().getUserByEmail("ada@example.test"), folder);
        if (f == null) { System.out.println("GM no " + folder); return; }
        for (StoredMessage m : f.getMessages())
            System.out.println("GM " + folder + " " + m.getMimeMessage().getSubject() + " " + m.getFlags().contains(Flags.Flag.SEEN));
    }

    void notes(NotificationManager nm) {
        for (Notification x : shadowOf(nm).getAllNotifications())
            System.out.println("N " + x.getChannelId() + " " + x.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + x.extras.getCharSequence(Notification.EXTRA_TEXT) + " | " + x.extras.getCharSequence(Notification.EXTRA_SUB_TEXT) + " actions " + (x.actions == null ? 0 : x.actions.length));
    }

    Notification message(NotificationManager nm) {
        for (Notification x : shadowOf(nm).getAllNotifications()) if (x.actions != null) return x;
        return null;
    }

    @Test
    public void explore() throws Exception {
        hosts.mail.getManagers().getImapHostManager().createMailbox(hosts.user("ada@example.test", "segreta"), "Trash");
        hosts.deliver("ada@example.test", "bruno@example.test", "Vecchia", "prima");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Screen s = new Screen(c.get());
        step(s, "type Indirizzo email ada@example.test");
        step(s, "type Password segreta");
        step(s, "click Accedi");
        s.events();
        step(s, "allow");
        Context ctx = c.get().getApplicationContext();
        WorkManagerImpl wm = WorkManagerImpl.getInstance(ctx);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(wm.handler.getLooper()).idleFor(Duration.ofMinutes(1));
        hosts.deliver("ada@example.test", "INBOX", Hosts.parse("From: Carla Rossi <carla@example.test>\nTo: ada@example.test\nSubject: Nuova riunione\n\nDomani alle 9"), false);
        shadowOf(wm.handler.getLooper()).idleFor(Duration.ofMinutes(15));
        notes(nm);
        Notification n = message(nm);
        String mode = System.getProperty("mode", "open");
        if (mode.equals("open") || mode.equals("reply")) {
            (mode.equals("open") ? n.contentIntent : n.actions[0].actionIntent).send();
            shadowOf(Looper.getMainLooper()).idle();
            Intent i = shadowOf(c.get().getApplication()).getNextStartedActivity();
            System.out.println("STARTED " + i);
            String key = i.getStringExtra("notification_key");
            System.out.println("KEY " + key + " -> " + app.ui.MailAppUtils.loadMailNotification(ctx, key) + " acct " + java.util.Arrays.toString(c.get().accountStore.loadAccount(app.ui.MailAppUtils.loadMailNotification(ctx, key).account)));
            c.newIntent(i);
            System.out.println("AFTER " + c.get().getIntent().getAction() + "\n" + s.text());
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("AFTER IDLE\n" + s.text());
            for (int k = 0; k < 40; k++) { Thread.sleep(100); s.pump(); String t = s.text(); if (!t.contains("Seleziona email")) { System.out.println("CHANGED at " + k + "\n" + t); break; } }
            step(s, "screen");
        } else if (mode.equals("fail")) {
            hosts.mail.getManagers().getUserManager().getUserByEmail("ada@example.test").setPassword("cambiata");
            n.actions[2].actionIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(wm.handler.getLooper()).idle();
            notes(nm);
            flags("INBOX");
            flags("TRASH");
        } else if (mode.equals("read")) {
            flags("INBOX");
            n.actions[1].actionIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(wm.handler.getLooper()).idle();
            notes(nm);
            flags("INBOX");
        } else {
            n.actions[2].actionIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(wm.handler.getLooper()).idle();
            notes(nm);
            flags("INBOX");
            flags("TRASH");
        }
        for (String st : System.getProperty("steps", "").split(";")) if (!st.isEmpty()) step(s, st);
    }
}
