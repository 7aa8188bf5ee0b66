/*
 * Runnable with two modes sharing fields. Mode 0 runs an account operation off the UI thread,
 * after resetting the account's backoff and clearing its recorded auth failure. It then posts
 * either a success action with the progress dialog or a failure handler carrying the exception.
 * Mode 1 runs when a load request ends: it removes the request from activeTasks, dismisses the
 * dialog, and shows the result only if it still applies.
 */
package app.ui;

import android.app.ProgressDialog;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import mail.work.ActionRunnable;

public final class SendMailTask implements Runnable {
	public final int mode;
	public final MainActivity activity;
	public final String account;
	// mode 0: the task to run; mode 1: the pending load request
	public final Object taskOrRequest;
	public final ProgressDialog dialog;
	// mode 0: success callback; mode 1: cancellation flag
	public final Object successOrCancelled;
	// mode 0: failure callback; mode 1: the message to open
	public final Object failureOrMessage;
	public final String name;
	public final String subject;

	public SendMailTask(MainActivity activity,
				 String account,
				 ThrowingTask task,
				 ProgressDialog dialog,
				 Runnable onSuccess,
				 Runnable onFailure,
				 String name,
				 String subject) {
		this.mode = 0;
		this.activity = activity;
		this.account = account;
		this.taskOrRequest = task;
		this.dialog = dialog;
		this.successOrCancelled = onSuccess;
		this.failureOrMessage = onFailure;
		this.name = name;
		this.subject = subject;
	}

	public SendMailTask(MainActivity activity,
				 AiClient request,
				 ProgressDialog dialog,
				 AtomicBoolean cancelled,
				 String account,
				 String name,
				 MailMessage message,
				 String subject) {
		this.mode = 1;
		this.activity = activity;
		this.taskOrRequest = request;
		this.dialog = dialog;
		this.successOrCancelled = cancelled;
		this.account = account;
		this.name = name;
		this.failureOrMessage = message;
		this.subject = subject;
	}

	@Override
	public void run() {
		switch (mode) {
			case 0: {
				ThrowingTask task = (ThrowingTask) taskOrRequest;
				Runnable onSuccess = (Runnable) successOrCancelled;
				Runnable onFailure = (Runnable) failureOrMessage;
				try {
					// Both resets happen before task.run(), so they are cleared even when the
					// attempt then throws.
					MailAppUtils.resetBackoff(account);
					if (activity.accountStore != null) {
						activity.accountStore.clearYahooAuthFailure(account);
					}
					task.run();
					activity.runOnUiThread(new ActionRunnable(dialog, 16, onSuccess));
				} catch (Exception e) {
					activity.runOnUiThread(new MailTask(activity, account, e, dialog, onFailure, name, subject));
				}
				return;
			}
			default: {
				AiClient request = (AiClient) taskOrRequest;
				AtomicBoolean cancelled = (AtomicBoolean) successOrCancelled;
				MailMessage message = (MailMessage) failureOrMessage;
				// Cleanup comes before the relevance check, so a cancelled or stale request still
				// releases its entry and closes the dialog.
				activity.activeTasks.remove(request);
				dialog.dismiss();
				// Open the message only if the load is still wanted and the view hasn't changed meanwhile
				if (!cancelled.get() && !activity.isFinishing() && !activity.isDestroyed()) {
					// Both the account and the name must still match the active account and key,
					// ignoring case; if either changed meanwhile, the result is dropped silently.
					if (account.equalsIgnoreCase(activity.accountEmail)) {
						if (name.equalsIgnoreCase(activity.activeAccountKey)) {
							activity.showAiResult(message, 2, subject, account);
						}
					}
				}
				return;
			}
		}
	}
}
