package com.rallavia.gurumail;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    @Rule public Hosts hosts = new Hosts();

    void step(Screen s, String what) throws Exception {
        String[] c = what.split(" ", 2);
        String r = c[0].equals("click") ? s.click(c[1], 1, false) : c[0].equals("long") ? s.click(c[1], 1, true) : c[0].equals("type") ? s.type(c[1], false) : null;
        if (c[0].equals("deny")) r = s.answerPermission(false);
        if (c[0].equals("allow")) r = s.answerPermission(true);
        if (c[0].equals("back")) s.back();
        s.settle(800, 15000);
        System.out.println("> " + what + (r == null ? "" : "  ! " + r) + "\n" + s.events() + s.text());
    }

    @Test
    public void explore() throws Exception {
        hosts.user("ada@example.test", "segreta");
        hosts.user("bea@example.test", "pw2");
        hosts.deliver("ada@example.test", "bruno@example.test", "Ciao Ada", "Testo per Ada");
        hosts.deliver("bea@example.test", "carla@example.test", "Ciao Bea", "Testo per Bea");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen s = new Screen(a);
        System.out.println(s.text());
        for (String st : System.getProperty("steps", "").split(";")) if (!st.isEmpty()) step(s, st);
        System.out.println("PREFS " + a.getSharedPreferences("messages", 0).getAll().keySet() + " " + a.getSharedPreferences("mailbox_session", 0).getAll());
        System.out.println("REQ " + hosts.web.requests);
    }
}
