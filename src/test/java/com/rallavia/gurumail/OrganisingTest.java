package com.rallavia.gurumail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.ui.SlidingPanel;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;

import java.time.Duration;

import javax.mail.Flags;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrganisingTest {
    static final String ADA = "ada@example.test";

    @Rule
    public Hosts hosts = new Hosts();

    Screen start() throws Exception {
        hosts.user(ADA, "segreta");
        for (String folder : new String[]{"Trash", "Spam"}) hosts.mail.getManagers().getImapHostManager()
                .createMailbox(hosts.mail.getManagers().getUserManager().getUserByEmail(ADA), folder);
        hosts.deliver(ADA, "bruno@example.test", "Cena di venerdì", "Ci vediamo alle otto?");
        hosts.deliver(ADA, "carla@example.test", "Verbale", "In allegato il verbale.");
        Screen screen = new Screen(Robolectric.buildActivity(MainActivity.class).setup().get());
        screen.settle(500, 20000);
        screen.type("Indirizzo email " + ADA, false);
        screen.type("Password segreta", false);
        screen.click("Accedi", 1, false);
        screen.settle(1000, 30000);
        return screen;
    }

    void click(Screen screen, String label) throws Exception {
        assertNull(screen.text(), screen.click(label, 1, false));
        screen.settle(300, 20000);
    }

    /** The server's folder: "subject[flags]" per message, in order. */
    String box(String folder) throws Exception {
        MailFolder f = hosts.mail.getManagers().getImapHostManager()
                .getFolder(hosts.mail.getManagers().getUserManager().getUserByEmail(ADA), folder);
        StringBuilder out = new StringBuilder();
        if (f != null) for (StoredMessage m : f.getMessages()) {
            Flags flags = m.getFlags();
            out.append(out.length() > 0 ? ", " : "").append(m.getMimeMessage().getSubject())
                    .append(flags.contains(Flags.Flag.SEEN) ? " seen" : "").append(flags.contains(Flags.Flag.FLAGGED) ? " flagged" : "");
        }
        return out.toString();
    }

    /** Lets the undo time pass, then the background work reach the server. */
    void expire(Screen screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        screen.settle(1000, 20000);
    }

    void log(Screen screen, String what) throws Exception {
        System.out.println("#### " + what + "\n" + screen.events() + screen.text() + "\nINBOX: " + box("INBOX") + "\nSpam: " + box("Spam") + "\nTrash: " + box("Trash"));
    }

    /** A finger moving dx pixels sideways over the list row that shows the text. */
    static void swipe(String rowText, int dx) {
        View v = Screen.find(rowText, 1);
        while (!(v instanceof SlidingPanel)) v = (View) v.getParent();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 20, 0));
        for (int i = 1; i <= 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 200 + dx * i / 4f, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, 20, 0));
    }

    @Test
    public void explore2() throws Exception {
        Screen screen = start();
        assertNull(screen.click("Verbale", 1, true));
        screen.settle(300, 20000);
        log(screen, "selected");
        click(screen, "Elimina");
        log(screen, "deleted");
        click(screen, "Annulla");
        log(screen, "undone");
        expire(screen);
        log(screen, "expired");
        screen.activity.getSharedPreferences("appearance", 0).edit().putInt("swipe_right", 2).commit();
        swipe("Cena di venerdì", 400);
        screen.settle(300, 20000);
        log(screen, "swiped");
        expire(screen);
        log(screen, "expired2");
        swipe("Verbale", -400);
        screen.settle(300, 20000);
        log(screen, "swiped left");
    }

    @Test
    public void explore3() throws Exception {
        Screen screen = start();
        click(screen, "Cena di venerdì");
        click(screen, "⋮");
        click(screen, "Altro");
        click(screen, "Blocca mittente");
        log(screen, "blocked");
        screen.back();
        screen.settle(300, 20000);
        log(screen, "back");
        click(screen, "☰");
        log(screen, "menu");
    }

    public void explore() throws Exception {
        Screen screen = start();
        log(screen, "start");
        click(screen, "Cena di venerdì");
        click(screen, "⋮");
        log(screen, "menu");
        click(screen, "Aggiungi ai preferiti");
        log(screen, "fav");
        click(screen, "⋮");
        click(screen, "Altro");
        log(screen, "altro");
        click(screen, "Segna come spam");
        log(screen, "spam");
        expire(screen);
        log(screen, "expired");
    }
}
