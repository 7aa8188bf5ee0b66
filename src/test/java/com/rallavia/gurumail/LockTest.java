package com.rallavia.gurumail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricManager;

import androidx.biometric.BiometricFragment;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowToast;

/** The app lock (biometric prompt stand-in answered with BiometricFragment.succeed/fail/cancel). */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    @Rule public Hosts hosts = new Hosts();
    ActivityController<MainActivity> app;
    Screen s;

    void signIn() throws Exception {
        BiometricFragment.shown = null;
        hosts.user("ada@example.test", "segreta");
        app = Robolectric.buildActivity(MainActivity.class).setup();
        s = new Screen(app.get());
        go("type Indirizzo email ada@example.test", "type Password segreta", "click Accedi");
        s.events();
        s.answerPermission(false);
    }

    void go(String... steps) throws Exception {
        for (String step : steps) {
            String[] c = step.split(" ", 2);
            String problem = c[0].equals("type") ? s.type(c[1], false) : s.click(c[1], 1, false);
            assertNull(step + "\n" + s.text(), problem);
            s.settle(300, 20000);
        }
    }

    boolean lockOn() {
        return app.get().getSharedPreferences("security", 0).getBoolean("app_lock", false);
    }

    String toast(int id) {
        return app.get().getString(id);
    }

    @Test
    public void turningTheLockOnAsksThePromptAndKeepsItOnlyOnSuccess() throws Exception {
        signIn();
        go("click ☰", "click Account", "click Blocco dell'app");
        assertTrue(BiometricFragment.cancel());
        s.settle(300, 5000);
        assertFalse(lockOn());
        go("click ☰", "click Account", "click Blocco dell'app");
        assertTrue(BiometricFragment.succeed());
        s.settle(300, 5000);
        assertTrue(lockOn());
        assertEquals(toast(R.string.security_lock_enabled), ShadowToast.getTextOfLatestToast());
        assertTrue(s.text(), s.text().contains("Blocco dell'app · attivato"));
    }

    @Test
    public void withoutBiometricOrScreenLockTheLockStaysOff() throws Exception {
        signIn();
        ((ShadowBiometricManager) Shadow.extract(app.get().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        go("click ☰", "click Account", "click Blocco dell'app");
        assertNull(BiometricFragment.shown);
        assertEquals(toast(R.string.security_lock_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(lockOn());
    }

    @Test
    public void resumingShowsTheUnlockOverlayUntilThePromptSucceeds() throws Exception {
        signIn();
        app.get().getSharedPreferences("security", 0).edit().putBoolean("app_lock", true).commit();
        app.pause().stop().restart().start().resume();
        s.settle(300, 5000);
        String unlock = app.get().getString(R.string.security_unlock);
        assertTrue(s.text(), s.text().contains(unlock));
        assertTrue(BiometricFragment.fail());
        assertTrue(BiometricFragment.cancel());
        s.settle(300, 5000);
        assertTrue(s.text(), s.text().contains(unlock));
        go("click " + unlock);
        assertTrue(BiometricFragment.succeed());
        s.settle(300, 5000);
        assertFalse(s.text(), s.text().contains(unlock));
        assertFalse(app.get().appLocked);
    }

    @Test
    public void aColdStartWithTheLockOnCoversTheMailboxThatLoadsAfterThePrompt() throws Exception {
        signIn();
        app.get().getSharedPreferences("security", 0).edit().putBoolean("app_lock", true).commit();
        app.pause().stop().destroy();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        s = new Screen(app.get());
        s.settle(300, 10000);
        String unlock = app.get().getString(R.string.security_unlock);
        assertTrue(BiometricFragment.cancel());
        s.settle(300, 5000);
        assertTrue(s.text(), s.text().contains(unlock) && app.get().appLocked);
    }
}
