/*
 * Receives a chosen time and schedules a stored job for it, depending on kind. Kind 0 saves a
 * reminder for a message, kind 1 a snooze, and any other kind moves an existing job object to the
 * new time. Failures are passed to the activity's showError.
 */
package app.ui;

import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.MessageJob;
import com.rallavia.gurumail.R;

import java.util.function.LongConsumer;

import org.json.JSONObject;

public final class ScheduleTimeConsumer implements LongConsumer {
	public final MainActivity activity;
	public final String accountKey;
	public final Object payload;
	public final int kind;

	public ScheduleTimeConsumer(MainActivity address, String str, Object messageItem, int i) {
		kind = i;
		activity = address;
		accountKey = str;
		payload = messageItem;
	}

	@Override
	public final void accept(long time) {
		switch (kind) {
			case 0:
				final MailMessage message = (MailMessage) payload;
				final MainActivity pending = activity;
				try {
					MessageJob.schedule(pending, pending.accountStore.enqueueJob(accountKey, new JSONObject()
							.put("kind", "reminder").put("subject", message.subject).put("address", message.address)
							.put("when", time)), time, false);
					Toast.makeText(pending, R.string.tool_saved, Toast.LENGTH_LONG).show();
				} catch (final Exception e) {
					pending.showError(e);
				}
				return;
			// A snooze also stores folder, uid and uidValidity, which identify the message on the
			// IMAP server, and the list is refreshed afterwards.
			case 1:
				final MailMessage message2 = (MailMessage) payload;
				final MainActivity activity2 = activity;
				try {
					MessageJob.schedule(activity2,
							activity2.accountStore.enqueueJob(accountKey, new JSONObject().put("kind", "snooze")
									.put("subject", message2.subject).put("address", message2.address)
									.put("folder", message2.folder).put("uid", message2.uid)
									.put("uidValidity", message2.uidValidity).put("when", time)),
							time, false);
					Toast.makeText(activity2, R.string.tool_saved, Toast.LENGTH_LONG).show();
					activity2.refreshList();
					return;
				} catch (final Exception e) {
					activity2.showError(e);
					return;
				}
			default:
				final org.json.JSONObject obj = (org.json.JSONObject) payload;
				final MainActivity activity = this.activity;
				try {
					// The old job is cancelled and removed, and its state dropped, before the same
					// object is re-enqueued with the new time under its own account, or the
					// current email when it has none.
					MessageJob.cancel(activity, accountKey);
					obj.remove("state");
					obj.put("when", time);
					activity.accountStore.removeJob(accountKey);
					MessageJob.schedule(activity, activity.accountStore.enqueueJob(
							obj.optString("account", activity.accountEmail), obj), time,
							"send".equals(obj.optString("kind")));
					activity.showPendingJobs();
					return;
				} catch (final Exception e) {
					activity.showError(e);
					return;
				}
		}
	}
}
