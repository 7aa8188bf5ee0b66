/*
 * Handles taps on a message row. Mode 0 restores the saved filter state and opens the message with
 * its thread list. Any other mode toggles the message in the activity's expandedKeys and resubmits
 * the list so the row redraws.
 */
package app.ui;

import android.view.View;

import com.rallavia.gurumail.MainActivity;

import java.util.List;
import java.util.Set;

public final class MessageRowClickListener implements View.OnClickListener {
	public final int mode;
	public final MainActivity activity;
	public final MailMessage message;
	public final List list;

	public MessageRowClickListener(MainActivity activity, MailMessage message, List list, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.message = message;
		this.list = list;
	}

	@Override
	public void onClick(View view) {
		switch (mode) {
			case 0: {
				MainActivity activity = this.activity;
				MailMessage message = this.message;
				List threadMessages = this.list;
				activity.restoreFilterState();
				activity.openMessageAndLoadThread(message, threadMessages);
				return;
			}
			default: {
				MainActivity activity = this.activity;
				MailMessage message = this.message;
				List messages = this.list;
				Set expandedKeys = activity.expandedKeys;
				// Set.add returns false when the message is already present, so one tap expands a
				// collapsed row or, through remove, collapses an expanded one.
				if (!expandedKeys.add(message)) {
					expandedKeys.remove(message);
				}
				activity.submitMessages(messages);
				return;
			}
		}
	}
}
