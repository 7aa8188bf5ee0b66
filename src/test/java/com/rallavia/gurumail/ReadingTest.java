package com.rallavia.gurumail;

import app.ui.MailStore;
import app.ui.ServerSettings;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;
import com.rallavia.gurumail.host.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    static final String ADA = "ada@example.test", PW = "segreta";
    @Rule public Hosts hosts = new Hosts();
    MainActivity activity;
    Screen screen;

    /** The accounts stored as sign-in stores them (autoconfig settings), then the app started. */
    void start(String... accounts) throws Exception {
        MailStore store = new MailStore(RuntimeEnvironment.getApplication());
        for (String a : accounts)
            store.saveManualAccount(a, PW, new ServerSettings(Hosts.DOMAIN, "imap." + Hosts.DOMAIN, 3993, "smtp." + Hosts.DOMAIN, 3465, false, false, null, null, null, false));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = new Screen(activity);
        screen.settle(500, 20000);
    }

    void step(String what) throws Exception {
        String[] c = what.split(" ", 2);
        String r = c[0].equals("click") ? screen.click(c[1], 1, false) : c[0].equals("long") ? screen.click(c[1], 1, true) : c[0].equals("type") ? screen.type(c[1], false) : null;
        if (c[0].equals("deny")) r = screen.answerPermission(false);
        if (c[0].equals("back")) screen.back();
        screen.settle(800, 15000);
        System.out.println("> " + what + (r == null ? "" : "  ! " + r) + "\n" + screen.events() + screen.text());
    }

    @Test
    public void explore() throws Exception {
        hosts.user(ADA, PW);
        Start.load(hosts, new java.io.File(System.getProperty("data", Hosts.resource("start-mail.txt"))));
        start(ADA);
        System.out.println(screen.events() + screen.text());
        for (String st : System.getProperty("steps", "").split(";")) if (!st.isEmpty()) step(st);
    }
}
