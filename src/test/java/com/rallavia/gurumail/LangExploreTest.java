package com.rallavia.gurumail;

import app.ui.MailStore;
import app.ui.ServerSettings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
public class LangExploreTest {
    static final String ADA = "ada@example.test", PW = "segreta";
    @Rule public Hosts hosts = new Hosts();
    MainActivity activity;
    Screen screen;

    void start(String... accounts) throws Exception {
        MailStore store = new MailStore(RuntimeEnvironment.getApplication());
        for (String a : accounts)
            store.saveManualAccount(a, PW, new ServerSettings(Hosts.DOMAIN, "imap." + Hosts.DOMAIN, 3993, "smtp." + Hosts.DOMAIN, 3465, false, false, null, null, null, false));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = new Screen(activity);
        screen.settle(500, 20000);
    }

    static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    static void dump(View v, String ind, StringBuilder b) {
        b.append(ind).append(v.getClass().getSimpleName()).append(" vis=").append(v.getVisibility()).append(" a=").append(v.getAlpha())
                .append(v instanceof android.widget.TextView ? " t=" + ((android.widget.TextView) v).getText() + " h=" + ((android.widget.TextView) v).getHint() : "").append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ", b);
    }

    void step(String what) throws Exception {
        String[] c = what.split(" ", 2);
        String r = null;
        if (c[0].equals("click")) r = screen.click(c[1], 1, false);
        if (c[0].equals("long")) r = screen.click(c[1], 1, true);
        if (c[0].equals("type")) r = screen.type(c[1], false);
        if (c[0].equals("enter")) r = screen.type(c[1], true);
        if (c[0].equals("deny")) r = screen.answerPermission(false);
        if (c[0].equals("back")) screen.back();
        if (c[0].equals("items")) {
            ListView l = list(Screen.top());
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < l.getAdapter().getCount(); i++) b.append(i).append('=').append(l.getAdapter().getItem(i)).append("; ");
            r = b.toString();
        }
        if (c[0].equals("pos")) {
            ListView l = list(Screen.top());
            int p = Integer.parseInt(c[1]);
            l.performItemClick(null, p, l.getAdapter().getItemId(p));
        }
        if (c[0].equals("engine")) app.ui.TranslationEngine.engineLoaded = true;
        if (c[0].equals("dump")) { StringBuilder b = new StringBuilder(); dump(activity.getWindow().getDecorView(), "", b); r = b.toString(); }
        if (c[0].equals("requests")) r = hosts.web.requests.toString();
        if (c[0].equals("prefs")) r = activity.getSharedPreferences(c[1], 0).getAll().toString();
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
