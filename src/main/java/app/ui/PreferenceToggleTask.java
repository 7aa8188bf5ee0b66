/*
 * Flips one user preference and refreshes the menu that showed it: mode 0 toggles contact_avatars
 * in the appearance preferences, any other mode toggles app_lock in the security preferences.
 * enabled is the current state, and the stored value becomes its opposite.
 */
package app.ui;

import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;


public final class PreferenceToggleTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final boolean enabled;

    @Override
    public final void run() {
        switch(mode) {
            case 0: {
                final MainActivity mainActivity = activity;
                final boolean contactAvatarsEnabled = enabled;

                // Turning avatars off needs no permission, so it is written at once.
                if (contactAvatarsEnabled) {
                    mainActivity.getSharedPreferences("appearance", 0)
                            .edit()
                            .putBoolean("contact_avatars", false)
                            .apply();
                    // The mailbox list is redrawn only when attachmentsReady is set; the customise
                    // menu is shown either way.
                    if (mainActivity.attachmentsReady) {
                        mainActivity.renderMailboxList();
                    }
                    mainActivity.showCustomizeMenu();
                } else {
                    // Turning them on requires READ_CONTACTS to be granted (0 is
                    // PERMISSION_GRANTED); otherwise only the permission request with code 905 is
                    // made and the preference stays off.
                    if (mainActivity.checkSelfPermission("android.permission.READ_CONTACTS") == 0) {
                        mainActivity.getSharedPreferences("appearance", 0)
                                .edit()
                                .putBoolean("contact_avatars", true)
                                .apply();
                        // activeKeys2 is cleared only on enabling, before any re-render.
                        mainActivity.activeKeys2.clear();
                        if (mainActivity.attachmentsReady) {
                            mainActivity.renderMailboxList();
                        }
                        mainActivity.showCustomizeMenu();
                    } else {
                        mainActivity.requestPermissions(
                                new String[]{"android.permission.READ_CONTACTS"},
                                905
                        );
                    }
                }
                break;
            }
            default: {
                MainActivity mainActivity = activity;
                final boolean appLockEnabled = enabled;

                mainActivity.getSharedPreferences("security", 0)
                        .edit()
                        .putBoolean("app_lock", !appLockEnabled)
                        .apply();
                // appLocked is cleared whichever way the setting moved.
                mainActivity.appLocked = false;
                mainActivity.removeBannerView();
                // A previously enabled lock means it was just disabled, so the disabled message is
                // shown.
                Toast.makeText(mainActivity, appLockEnabled ? R.string.security_lock_disabled : R.string.security_lock_enabled, Toast.LENGTH_LONG).show();
                mainActivity.showToolsMenu();
                break;
            }
        }
    }

    public PreferenceToggleTask(
            MainActivity activity,
            boolean enabled,
            int mode
    ) {
        this.mode = mode;
        this.activity = activity;
        this.enabled = enabled;
    }
}
