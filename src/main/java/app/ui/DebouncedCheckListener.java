/*
 * Debounces check-box changes into one delayed run of the activity's auto-save task on its main
 * handler.
 */
package app.ui;

import android.os.Handler;
import android.widget.CompoundButton;

import com.rallavia.gurumail.MainActivity;

public final class DebouncedCheckListener implements CompoundButton.OnCheckedChangeListener {
	public final MainActivity activity;

	public DebouncedCheckListener(MainActivity address) {
		activity = address;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		final MainActivity _this = activity;
		final Handler handler = _this.mainHandler;
		CloseDialogListener task = _this.autoSaveTask;
		// Dropping any queued run first restarts the 100 ms wait, so a burst of toggles saves only
		// once.
		handler.removeCallbacks(task);
		handler.postDelayed(task, 100L);
	}
}
