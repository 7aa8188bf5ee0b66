/*
 * Runs one stored job named by the worker input "key": reminders and snoozes only post a
 * notification and drop the job, while a send job gathers its attachments, writes "state" as
 * "uncertain" to the store, sends, and then removes the job. Because that state is saved before
 * sending, a later run of the same job takes the uncertain branch instead of sending twice.
 * schedule enqueues this worker under a unique name built from the key, with a delay up to the due
 * time, and cancel removes work by that same name. showNotification posts each outcome with an id
 * taken from the key's hash, so a newer notice for the same job replaces the older one.
 */
package com.rallavia.gurumail;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.mail.worker.d0_2;
import app.mail.worker.d_2;
import app.mail.worker.e0_2;
import app.mail.worker.g;
import app.mail.worker.r_2;
import app.mail.worker.s_2;
import app.mail.worker.t_2;
import app.mail.worker.v_2;
import app.mail.worker.w_2;

import app.ui.AttachmentDataSource;
import app.ui.AttachmentInfo;
import app.ui.AttachmentWriter;
import app.ui.LoginRejectedException;
import app.ui.MailAppUtils;
import app.ui.MailStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import l1.e_2;

import org.json.JSONArray;
import org.json.JSONObject;

import u2.c0_2;

import z3.f_2;

/**
 * Runs a stored message job: a reminder, a returned snooze or a scheduled send.
 *
 * <p>
 * A job that no longer exists is ignored. A send job that already carries a <code>state</code>
 * value is never sent again; the user is told that its outcome is uncertain. Attachments are
 * checked before the send is attempted.
 * </p>
 */
public final class MessageJob extends Worker {
	public MessageJob(Context context, WorkerParameters parameters) {
		super(context, parameters);
	}

	@Override
	public final t_2 a() {
		// Builds a context that uses the language saved under "appearance", so notification
		// strings match the app's chosen language; "auto" keeps the system locale, while a tag
		// such as "de" is applied through Locale.forLanguageTag.
		Context context = this.a;
		Configuration language = new Configuration(context.getResources().getConfiguration());
		String tag = context.getSharedPreferences("appearance", Context.MODE_PRIVATE).
				getString("language", "auto");
		if (!"auto".equals(tag)) language.setLocale(Locale.forLanguageTag(tag));
		context = context.createConfigurationContext(language);
		MailStore store = new MailStore(context);
		// A missing key, or an empty object from loadJob, ends the run without any notification.
		String key = b.b.b("key");
		if (key == null) return new s_2();
		JSONObject job = store.loadJob(key);
		if (job.length() == 0) return new s_2();
		if (!"send".equals(job.optString("kind"))) {
			boolean snooze = "snooze".equals(job.optString("kind"));
			String text = context.getString(snooze ? R.string.tool_snooze_returned : R.string.tool_reminder);
			// showNotification returns false when notifications may not be posted; in that case a
			// reminder keeps its stored job and returns r_2, while a snooze is removed anyway.
			if (!showNotification(context, key, job.optString("subject"), text) && !snooze) return new r_2();
			store.removeJob(key);
			return new s_2();
		}
		// Any non-empty state, such as the "uncertain" written further down, stops a second send.
		if (!job.optString("state").isEmpty()) {
			showNotification(context, key, job.optString("subject"), context.getString(R.string.tool_send_uncertain));
			return new s_2();
		}
		String[] account = store.loadAccount(job.optString("account"));
		if (account == null) {
			showNotification(context, key, job.optString("subject"), context.getString(R.string.tool_account_missing));
			return new s_2();
		}
		try {
			ArrayList<AttachmentInfo> attachments = new ArrayList<>();
			JSONArray files = job.optJSONArray("files");
			// Each entry is a URI string; the display name comes from the content provider and
			// falls back to "attachment" when the cursor is null or empty.
			if (files != null) for (int i = 0; i < files.length(); i++) {
				Uri uri = Uri.parse(files.getString(i));
				String name = "attachment";
				try (Cursor cursor = context.getContentResolver().query(uri,
						new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
					if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
				}
				// The stream is opened only to prove the file can be read and is closed at once;
				// AttachmentDataSource is given the URI to read the data later. A null stream
				// throws, and the catch below then marks the job uncertain even though nothing was
				// sent.
				try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
					if (stream == null) throw new IOException("Missing attachment");
				}
				AttachmentInfo attachment = new AttachmentInfo();
				attachment.fileName = name;
				String type = context.getContentResolver().getType(uri);
				// A provider that reports no type gets the generic binary type.
				attachment.contentType = type == null ? "application/octet-stream" : type;
				attachment.source = new AttachmentDataSource(context, uri, attachment, 1);
				attachments.add(attachment);
			}
			// Checked again after the attachment work, which may be slow: if b() is true or the
			// job was removed from the store in the meantime, nothing is sent.
			if (b() || store.loadJob(key).length() == 0) return new s_2();
			// Saved before sendMessage, so a crash or rerun from here on cannot send the message
			// again.
			job.put("state", "uncertain");
			store.saveJob(key, job);
			AttachmentWriter.sendMessage(account[0], account[1], job.getString("to"),
					job.optString("subject"), job.optString("body"),
					job.optString("reply", null), attachments, job.optString("html", null),
					job.optBoolean("receipt", false));
			// The job is removed only after sendMessage returns without throwing.
			store.removeJob(key);
			showNotification(context, key, job.optString("subject"), context.getString(R.string.tool_sent));
			return new s_2();
		} catch (Exception ex) {
			// Every exception from the try lands here, including early ones such as an unreadable
			// attachment or a JSON error, and the backoff for the first account value is applied
			// to all of them.
			MailAppUtils.applyBackoffOnError(account[0], ex);
			if (ex instanceof LoginRejectedException)
				MailAppUtils.showAuthRejectedNotification(context, account[0]);
		}
		// A failed send may still have been accepted by the server, so the job is marked uncertain
		// instead of being retried, and the user is told to check it.
		try {
			// Saving is best effort; if it fails, the uncertain notice is still shown.
			job.put("state", "uncertain");
			store.saveJob(key, job);
		} catch (Exception ignored) {}
		showNotification(context, key, job.optString("subject"), context.getString(R.string.tool_send_uncertain));
		return new s_2();
	}

	/**
	 * The delay is max(0, due - now): a due time 5000 ms in the past runs at once, and one 60000
	 * ms ahead waits 60000 ms. The input data holds only "key". When network is true a d_2
	 * constraints object is attached; otherwise none is set.
	 */
	public static void schedule(Context context, String key, long due, boolean network) {
		e0_2 work = new v_2(MessageJob.class);
		LinkedHashMap<String, Object> values = new LinkedHashMap<>();
		values.put("key", key);
		g input = new g(values);
		c0_2.b(input);
		work.c.e = input;
		work = (v_2) work.e(Math.max(0L, due - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
		if (network) work.c.j = new d_2(
				new e_2(null), 2, false, false, false, false, -1L, -1L,
				f_2.k(new LinkedHashSet<>()));
		d0_2.b(context).a("message-job-" + key, 2, (w_2) work.a());
	}

	public static void cancel(Context context, String key) {
		// Must build the same "message-job-" + key name that schedule uses, or the pending work is
		// not found.
		d0_2.b(context).e("message-job-" + key);
	}

	public static boolean showNotification(Context context, String key, String subject,
			String text) {
		// Returns false only on API 33 and above when the notification permission is missing;
		// every other path posts and returns true.
		if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission(
				android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
			return false;
		NotificationManager manager = (NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel("message-tools", "Postbox",
				NotificationManager.IMPORTANCE_DEFAULT));
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The key's hash is used as both the request code and the notification id, which ties one
		// pending intent and one visible notice to each job; FLAG_IMMUTABLE is required for
		// pending intents on recent Android versions.
		PendingIntent pending = PendingIntent.getActivity(context, key.hashCode(), intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context, "message-tools")
				.setSmallIcon(android.R.drawable.ic_dialog_email).setContentTitle(subject)
				.setContentText(text)
				.setStyle(new Notification.BigTextStyle().bigText(text)).setContentIntent(pending)
				.setAutoCancel(true).build();
		manager.notify(key.hashCode(), notification);
		return true;
	}
}
