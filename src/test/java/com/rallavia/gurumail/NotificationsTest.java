package com.rallavia.gurumail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import java.time.Duration;

import mail.work.WorkManagerImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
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

    void flags() throws Exception {
        for (com.icegreen.greenmail.store.StoredMessage m : hosts.mail.getManagers().getImapHostManager().getInbox(hosts.mail.getManagers().getUserManager().getUserByEmail("ada@example.test")).getMessages())
            System.out.println("GM " + m.getMimeMessage().getSubject() + " " + m.getFlags().contains(javax.mail.Flags.Flag.SEEN));
    }

    @Test
    public void explore() throws Exception {
        hosts.user("ada@example.test", "segreta");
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
        System.out.println("UNIQUE " + wm.database.unique.keySet());
        System.out.println("PREFS " + ctx.getSharedPreferences("messages", 0).getAll().keySet());
        shadowOf(wm.handler.getLooper()).idleFor(Duration.ofMinutes(1));
        System.out.println("STATUS " + ctx.getSharedPreferences("messages", 0).getString("notification_status", null));
        hosts.deliver("ada@example.test", "carla@example.test", "Nuova riunione", "Domani alle 9");
        shadowOf(wm.handler.getLooper()).idleFor(Duration.ofMinutes(15));
        System.out.println("STATUS " + ctx.getSharedPreferences("messages", 0).getString("notification_status", null));
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications())
            System.out.println("N " + n.getChannelId() + " " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " | " + n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT) + " actions " + (n.actions == null ? 0 : n.actions.length));
        flags();
        Notification n = null;
        for (Notification x : shadowOf(nm).getAllNotifications()) if (x.actions != null) n = x;
        n.actions[1].actionIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("UNIQUE " + wm.database.unique.keySet());
        shadowOf(wm.handler.getLooper()).idle();
        for (String k : wm.database.unique.keySet()) System.out.println("W " + k + " " + wm.database.unique.get(k).result + " " + wm.database.unique.get(k).finished);
        flags();
        for (Notification x : shadowOf(nm).getAllNotifications())
            System.out.println("N " + x.getChannelId() + " " + x.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + x.extras.getCharSequence(Notification.EXTRA_TEXT));
        hosts.deliver("ada@example.test", "dario@example.test", "Da cestinare", "spam");
        flags();
        System.out.println("PREFS " + ctx.getSharedPreferences("messages", 0).getAll());
        shadowOf(wm.handler.getLooper()).idleFor(Duration.ofMinutes(1));
        System.out.println("PREFS " + ctx.getSharedPreferences("messages", 0).getAll());
        flags();
        shadowOf(wm.handler.getLooper()).idleFor(Duration.ofMinutes(15));
        System.out.println("STATUS " + ctx.getSharedPreferences("messages", 0).getString("notification_status", null));
        for (Notification x : shadowOf(nm).getAllNotifications())
            System.out.println("N " + x.getChannelId() + " " + x.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + x.extras.getCharSequence(Notification.EXTRA_TEXT));
        flags();
        n = null;
        for (Notification x : shadowOf(nm).getAllNotifications()) if (x.actions != null) n = x;
        System.out.println("N2 " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        n.actions[2].actionIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(wm.handler.getLooper()).idle();
        for (String k : wm.database.unique.keySet()) System.out.println("W " + k + " " + wm.database.unique.get(k).result + " " + wm.database.unique.get(k).finished);
        System.out.println("TRASH " + hosts.mail.getManagers().getImapHostManager().getFolder(hosts.mail.getManagers().getUserManager().getUserByEmail("ada@example.test"), "TRASH"));
        System.out.println("INBOX " + hosts.mail.getManagers().getImapHostManager().getInbox(hosts.mail.getManagers().getUserManager().getUserByEmail("ada@example.test")).getMessageCount());
        for (String st : System.getProperty("steps", "").split(";")) if (!st.isEmpty()) step(s, st);
    }
}
