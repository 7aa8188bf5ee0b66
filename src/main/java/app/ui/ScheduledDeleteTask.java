/*
 * Carries out a delayed, undoable move or deletion of messages. Mode 0 runs when the delay ends:
 * it claims the cancel token, drops the task from the active list, refreshes the undo bar and
 * hands a mode 1 copy to the database executor. Mode 1 does the mail work per account, clears
 * cached lists for the accounts that succeeded, and posts the collected outcome to the UI thread.
 */
package app.ui;

import android.os.SystemClock;

import com.rallavia.gurumail.MainActivity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ScheduledDeleteTask implements Runnable {
	public final int mode;
	public final MainActivity activity;
	public final CancelHandle task;

	public ScheduledDeleteTask(MainActivity activity, CancelHandle task, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.task = task;
	}

	@Override
	public void run() {
		switch (mode) {
			case 0:
				MainActivity activity = this.activity;
				CancelHandle task = this.task;
				CancelToken token = task.token;
				boolean ready;
				long now = SystemClock.elapsedRealtime();
				// Proceed only once, not before the scheduled time and only if not cancelled
				synchronized (token) {
					// Checking and setting committed happen under the token's lock, so a
					// concurrent cancel either wins first or finds it committed. A second run sees
					// committed already true and returns.
					ready = !token.cancelled && !token.committed && now >= token.runAt;
					if (ready) {
						token.committed = true;
					}
				}
				if (!ready) {
					return;
				}
				activity.activeCancels.remove(task);
				activity.refreshUndoBar();
				activity.dbExecutor.execute(new ScheduledDeleteTask(activity, task, 1));
				return;
			default:
				activity = this.activity;
				task = this.task;
				// Confirmed keeps each successful account's messages in processing order. Queued
				// holds failed accounts whose operation was stored, and failed holds those where
				// even storing failed. Only the first exception is kept.
				Map<String, List<MailMessage>> confirmedByAccount = new LinkedHashMap<>();
				Set<String> queuedAccounts = new HashSet<>();
				Set<String> failedAccounts = new HashSet<>();
				Exception failure = null;
				for (Map.Entry<String, List<MailMessage>> entry
						: task.messagesByAccount.entrySet()) {
					String[] account = task.accounts.get(entry.getKey());
					String action = task.action;
					// Only TRASH and DELETE_FOREVER are stored as operations first. Other actions
					// go straight to AttachmentWriter, and if one fails its account lands in
					// neither set.
					boolean queueable = "TRASH".equals(action) || "DELETE_FOREVER".equals(action);
					String jobId = null;
					try {
						if (queueable) {
							jobId = activity.accountStore.queueMailOperation(entry.getKey(), action, entry.getValue());
						}
						if ("DELETE_FOREVER".equals(action)) {
							AttachmentWriter.deleteForever(account[0], account[1], entry.getValue());
						} else {
							AttachmentWriter.moveMessages(account[0], account[1], action, entry.getValue());
						}
						confirmedByAccount.put(entry.getKey(), entry.getValue());
						if (jobId != null) {
							// The stored operation is removed only after the mail call succeeded,
							// so a failure leaves it in the store.
							activity.accountStore.removeMailOperation(jobId);
						}
					} catch (Exception e) {
						if (failure == null) {
							failure = e;
						}
						if (queueable) {
							if (jobId != null) {
								queuedAccounts.add(entry.getKey());
							} else {
								failedAccounts.add(entry.getKey());
							}
						}
					}
					if (confirmedByAccount.containsKey(entry.getKey())) {
						// A permanent delete clears cached lists using the TRASH action; any other
						// action uses its own name.
						String cacheAction = "DELETE_FOREVER".equals(action) ? "TRASH" : action;
						for (MailMessage message : entry.getValue()) {
							activity.accountStore.removeCachedLists(entry.getKey(),
																   message.address,
																   message.folder,
																   cacheAction);
						}
					}
				}
				// All accounts are attempted before one task posts the results; one account
				// failing does not stop the rest.
				activity.runOnUiThread(new MessageLoadTask2(activity,
												   task,
												   confirmedByAccount,
												   failedAccounts,
												   failure,
												   queuedAccounts));
		}
	}
}
