/*
 * Runnable behind the appearance menu's two actions, chosen by kind: kind 0 flips dark mode, and
 * any other kind resets custom theme colours. Both branches write to the "appearance" preferences,
 * call loadAppearance, redraw whichever screen is showing, and then reopen the colour menu with
 * onDone.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallavia.gurumail.MainActivity;

public final class AppearanceRunnable implements Runnable{
    public final int kind;
    public final MainActivity activity;
    public final Runnable onDone;

    public AppearanceRunnable(int kind, MainActivity mainActivity, Runnable run) {
        this.kind = kind;
        this.activity = mainActivity;
        this.onDone = run;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0: {
                MainActivity mainActivity = activity;
                SharedPreferences.Editor darkEdit = mainActivity.getSharedPreferences("appearance", Context.MODE_PRIVATE).edit();
                // The new value is the opposite of the flag the activity holds now. Repeated runs
                // therefore alternate as long as loadAppearance refreshes darkMode.
                boolean darkModeNew = !mainActivity.darkMode;
                String booleanKey = "dark_mode";
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the loadAppearance call below already sees the new flag.
                darkEdit.putBoolean(booleanKey, darkModeNew).apply();
                mainActivity.loadAppearance();
                if (mainActivity.attachmentsReady) {
                    mainActivity.renderMailboxList();
                }
                else if (mainActivity.accountEmail.isEmpty()) {
                    mainActivity.showLoginScreen();
                }
                mainActivity.showColorMenu(onDone);
            };break;
            default:{
                MainActivity mainActivity = activity;
                SharedPreferences.Editor shrdedit = mainActivity.getSharedPreferences("appearance", Context.MODE_PRIVATE).edit();
                // Each theme key is removed as "color_" plus the key. Unset colours then fall back
                // to whatever loadAppearance uses as its default.
                for (int i = 0, len = MainActivity.THEME_KEYS.length; i < len; i++)
                    shrdedit.remove("color_" + MainActivity.THEME_KEYS[i]);
                shrdedit.apply();
                mainActivity.loadAppearance();
                if (mainActivity.attachmentsReady)
                    mainActivity.renderMailboxList();
                mainActivity.showColorMenu(onDone);
            }
 }
}
}
