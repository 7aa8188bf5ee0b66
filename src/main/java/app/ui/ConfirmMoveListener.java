/*
 * Starts translation model downloads for the given items, then resets and recreates the activity.
 * Mode 0 passes false to downloadTranslationModels and every other mode passes true; that is the
 * only difference between the branches.
 */
package app.ui;

import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;

import java.util.List;

public final class ConfirmMoveListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final MainActivity activity;
	public final List items;

	public ConfirmMoveListener(MainActivity activity, List items, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			case 0:
				MainActivity activity = this.activity;
				activity.downloadTranslationModels(items, false);
				activity.resetAndRecreate();
				break;
			default:
				activity = this.activity;
				activity.downloadTranslationModels(items, true);
				activity.resetAndRecreate();
				break;
		}
	}
}
