/*
 * When the dialog button is clicked, deletes the saved custom color for one theme key from the
 * appearance preferences, then reloads the appearance, redraws the mailbox list and reopens the
 * color menu with the same callback.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;

/** Reset one theme color after confirmation. */
public final class ResetColorClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final MainActivity activity;
    public final Runnable onDone;

    public ResetColorClickListener(int index, MainActivity activity, Runnable onDone) {
        this.activity = activity;
        this.index = index;
        this.onDone = onDone;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // apply() writes to disk in the background but updates the preferences in memory at once,
        // so loadAppearance already sees the key as removed.
        activity.getSharedPreferences("appearance", Context.MODE_PRIVATE).edit()
                .remove("color_" + MainActivity.THEME_KEYS[index]).apply();
        activity.loadAppearance();
        activity.renderMailboxList();
        activity.showColorMenu(onDone);
    }
}
