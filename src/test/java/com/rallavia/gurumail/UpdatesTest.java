package com.rallavia.gurumail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class UpdatesTest {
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

    @Test
    public void explore() throws Exception {
        hosts.user("ada@example.test", "segreta");
        byte[] apk = Files.readAllBytes(Paths.get(Hosts.resource("updates/MailApp-2.apk")));
        String sha = System.getProperty("sha", "3e5a");
        hosts.web.file("https://downloads.example/files/mailapp-version.json", ("{\"versionCode\":" + System.getProperty("vc", "2") + ",\"versionName\":\"1.1\",\"apkUrl\":\"https://downloads.example/files/MailApp-1.1.apk\",\"sha256\":\"" + sha + "\"}").getBytes(), "application/json");
        hosts.web.file("https://downloads.example/files/MailApp-1.1.apk", apk, "application/vnd.android.package-archive");
        hosts.web.file("https://vendor.example/files/app-changelog.json", "{\"versions\":[{\"versionName\":\"1.1\",\"changes\":{\"it\":[\"Aggiornamento in-app\"],\"en\":[\"In-app update\"]}},{\"versionName\":\"1.0\",\"changes\":[\"Prima versione\"]}]}".getBytes(), "application/json");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Screen s = new Screen(c.get());
        step(s, "screen");
        for (String st : System.getProperty("steps", "").split(";")) if (!st.isEmpty()) step(s, st);
        System.out.println("REQ " + hosts.web.requests);
        if (System.getProperty("install") != null) {
            Intent asked = shadowOf(c.get()).peekNextStartedActivityForResult().intent;
            System.out.println("ASKED " + asked);
            shadowOf(c.get().getPackageManager()).setCanRequestPackageInstalls(true);
            shadowOf(c.get()).receiveResult(asked, android.app.Activity.RESULT_OK, null);
            step(s, "screen");
            Intent install = shadowOf(c.get()).getNextStartedActivity();
            System.out.println("INSTALL " + install + " " + install.getData() + " " + install.getType());
            try (java.io.InputStream in = c.get().getContentResolver().openInputStream(install.getData())) {
                System.out.println("SAME " + java.util.Arrays.equals(apk, in.readAllBytes()));
            }
        }
    }
}
