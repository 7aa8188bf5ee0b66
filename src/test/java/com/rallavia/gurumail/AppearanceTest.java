package com.rallavia.gurumail;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppearanceTest {
    @Rule public Hosts hosts = new Hosts();

    void step(Screen s, String what) throws Exception {
        String[] c = what.split(" ", 2);
        String r = c[0].equals("click") ? s.click(c[1], 1, false) : c[0].equals("type") ? s.type(c[1], false) : null;
        if (c[0].equals("deny")) r = s.answerPermission(false);
        if (c[0].equals("back")) s.back();
        s.settle(800, 15000);
        String t = s.text(); t = t.substring(t.lastIndexOf("== "));
        System.out.println("> " + what + (r == null ? "" : "  ! " + r) + "\n" + s.events() + t);
    }

    @Test
    public void explore() throws Exception {
        hosts.user("ada@example.test", "segreta");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Screen s = new Screen(c.get());
        for (String st : System.getProperty("steps", "").split(";")) if (!st.isEmpty()) step(s, st);
    }
}
