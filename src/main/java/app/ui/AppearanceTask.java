/*
 * Applies one of two appearance changes to the "appearance" preferences and refreshes the UI. Mode
 * 0 flips the dark-mode flag, and any other mode deletes every stored custom color so the defaults
 * apply. Both paths reload the appearance, rebuild the mail list while the activity is busy
 * loading, and end by reopening the folder icon menu with the stored callback.
 */
package app.ui;

import android.content.Context;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.ExecutorService;

public final class AppearanceTask implements Runnable {

    public final MainActivity activity;
    public final Runnable callback;
    public final int mode;

    public AppearanceTask(int mode, MainActivity activity, Runnable callback) {
        this.mode = mode;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Runnable callback = this.callback;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
            ExecutorService backgroundExecutor3 = MainActivity.backgroundExecutor3;
            activity.getSharedPreferences("appearance", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("dark_mode", !activity.darkMode)
                    .apply();
            activity.loadAppearance();
            if (activity.busyLoading) {
                activity.rebuildMailList();
            } else if (activity.currentAccount2.isEmpty()) {
                activity.showSettingsMenu();
            }
            activity.showFolderIconMenu(callback);
            break;
            default:
            ExecutorService backgroundExecutor32 = MainActivity.backgroundExecutor3;
            android.content.SharedPreferences.Editor editor = activity.getSharedPreferences("appearance", Context.MODE_PRIVATE).edit();
            for (String colorKey : MainActivity.themeColorKeys) editor.remove("color_" + colorKey);
            editor.apply();
            activity.loadAppearance();
            if (activity.busyLoading) activity.rebuildMailList();
            activity.showFolderIconMenu(callback);
            break;
        }
    }
}
