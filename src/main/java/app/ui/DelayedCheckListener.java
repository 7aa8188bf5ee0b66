/*
 * Debounces refreshes: each checked-state change cancels any pending run of the activity's shared
 * refreshTask on mainHandler2 and reposts it 100 ms later. A burst of toggles therefore gives one
 * refresh, 100 ms after the last toggle.
 */
package app.ui;

import android.os.Handler;
import android.widget.CompoundButton;

import com.rallavia.gurumail.MainActivity;

public final class DelayedCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public DelayedCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        MainActivity activity = this.activity;
        Handler handler = activity.mainHandler2;
        CloseDialogListener refreshTask = activity.refreshTask;
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 100);
    }
}
