package com.rallavia.gurumail;

import android.widget.PopupMenu;
import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchWriteTest {
    @Rule public Hosts hosts = new Hosts();
    @Test
    public void t() throws Exception {
        hosts.user("ada@example.test", "segreta");
        hosts.deliver("ada@example.test", "Bruno Bianchi <bruno@example.test>", "Cena di venerdì", "Ciao Ada, venerdì?");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen screen = new Screen(activity);
        screen.type("Indirizzo email ada@example.test", false);
        screen.type("Password segreta", false);
        screen.click("Accedi", 1, false);
        screen.settle(2000, 20000);
        screen.click("Cena di venerdì", 1, false);
        screen.settle(1000, 20000);
        screen.click("⋮", 1, false);
        screen.settle(300, 2000);
        System.out.println("SCRATCH\n" + screen.text());
    }
}
