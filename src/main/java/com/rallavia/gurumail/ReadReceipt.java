/*
 * Sends read confirmations for markers kept as JSON strings in the "read_receipts" preferences,
 * keyed by receiptKey. The worker has two input modes: a batch made of matching KEYS and VERSIONS
 * arrays plus ACCOUNT, or a single KEY and VERSION pair passed to sendReceipt. A marker counts as
 * pending while it has no UNTIL value and its version matches. After an attempt, refreshReceipt
 * sets UNTIL to now plus 120000 ms, and isReceiptActive deletes the marker once that time has
 * passed. The static marker helpers are synchronized on the class, so each read-then-write of a
 * marker is serialized within the process.
 */
package com.rallavia.gurumail;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.mail.worker.q_2;
import app.mail.worker.r_2;
import app.mail.worker.t_2;

import mail.work.s_2;

import app.ui.AttachmentWriter;
import app.ui.LoginRejectedException;
import app.ui.MailAppUtils;
import app.ui.MailMessage;
import app.ui.MailStore;
import app.ui.MessageMatchPredicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.mail.MessagingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends read confirmations for stored markers.  Only a pending marker with the current version is
 * used, and sending holds the account's lock.  After an attempt the marker is kept for two more
 * minutes so that duplicate attempts are skipped.
 */
public final class ReadReceipt extends Worker {
	static final String KEY = "key";
	static final String VERSION = "version";

	private static final String ACCOUNT = "account";
	private static final String FOLDER = "folder";
	private static final String UID = "uid";
	private static final String VALIDITY = "validity";
	private static final String UNTIL = "until";
	private static final String KEYS = "keys";
	private static final String VERSIONS = "versions";

	public ReadReceipt(Context context, WorkerParameters parameters) { super(context, parameters); }

	@Override public final t_2 a() {
		Context context = this.a;
		String[] keys = b.b.c(KEYS);
		String[] versions = b.b.c(VERSIONS);
		if (keys != null && versions != null) {
			// Arrays of different lengths cannot be paired by index, so the run stops with q_2.
			if (keys.length != versions.length) return new q_2();
			try {
				String account = b.b.b(ACCOUNT);
				String[] accountData = new MailStore(context).loadAccount(account == null ? "" : account);
				// When the account no longer exists, each listed marker is deleted directly rather
				// than sent.
				if (accountData == null) {
					for (String key : keys)
						context.getSharedPreferences("read_receipts", Context.MODE_PRIVATE).edit().remove(key).apply();
					return new b1.s_2();
				}
				HashMap<String, String> versionsByKey = new HashMap<>();
				ArrayList<MailMessage> messages = new ArrayList<>();
				for (int i = 0; i < keys.length; i++) {
					JSONObject marker = loadReceipt(context, keys[i]);
					// Skips a key whose marker is gone, whose version changed, whose account
					// differs ignoring case, or that already carries an UNTIL time.
					if (marker == null || !versions[i].equals(marker.optString(VERSION)) || !account.equalsIgnoreCase(marker.optString(ACCOUNT)) ||
							!isReceiptPending(context, keys[i], versions[i])) continue;
					MailMessage mail = new MailMessage();
					mail.folder = marker.getString(FOLDER);
					mail.uid = marker.getLong(UID);
					mail.uidValidity = marker.getLong(VALIDITY);
					mail.unread = false;
					messages.add(mail);
					versionsByKey.put(keys[i], versions[i]);
				}
				// Each returned message is mapped back through receiptKey, so the refresh only
				// works when the caller's keys were built the same way; messages that are not
				// returned keep their markers pending.
				for (Object item : AttachmentWriter.sendMatchingReadReceipts(accountData[0], accountData[1], messages,
						new MessageMatchPredicate(account, versionsByKey, context))) {
					String storageKey = receiptKey(account, (MailMessage) item);
					String version = versionsByKey.get(storageKey);
					if (version != null) refreshReceipt(context, storageKey, version);
				}
				return new b1.s_2();
			} catch (Exception ex) {
				// Batch mode takes the account from the input.
				return handleFailure(b.b.b(ACCOUNT), ex);
			}
		}
		String key = b.b.b(KEY);
		String version = b.b.b(VERSION);
		if (key == null || version == null) return new q_2();
		try {
			sendReceipt(context, key, version, new s_2(context));
			return new b1.s_2();
		} catch (Exception ex) {
			JSONObject marker = loadReceipt(context, key);
			// Single mode has no account input, so the account is read from the marker, if it
			// still exists.
			return handleFailure(marker == null ? null : marker.optString(ACCOUNT, null), ex);
		}
	}

	/**
	 * Falls back to the username carried by a rejected login when no account is known. Backoff is
	 * applied only when an account is available. A rejected login posts a notification and returns
	 * b1.s_2; any other failure is logged with b.c and only the exception's class name, not its
	 * message, and returns r_2.
	 */
	public final t_2 handleFailure(String account, Exception ex) {
		if ((account == null || account.isEmpty()) && ex instanceof LoginRejectedException)
			account = ((LoginRejectedException) ex).username;
		if (account != null && !account.isEmpty()) MailAppUtils.applyBackoffOnError(account, ex);
		if (account != null && !account.isEmpty() && ex instanceof LoginRejectedException) {
			MailAppUtils.showAuthRejectedNotification(a, account);
			return new b1.s_2();
		}
		Log.w("PostboxReadReceipt", "Read receipt pending; attempt " +
				b.c + ": " + ex.getClass().getSimpleName());
		return new r_2();
	}

	public static void sendReceipt(Context context, String key, String version, s_2 items) throws MessagingException, JSONException {
		JSONObject marker = loadReceipt(context, key);
		// A missing or no longer pending marker makes this a no-op.
		if (marker == null || !isReceiptPending(context, key, version)) return;
		MailMessage mail = new MailMessage();
		mail.folder = marker.getString(FOLDER);
		mail.uid = marker.getLong(UID);
		mail.uidValidity = marker.getLong(VALIDITY);
		mail.unread = false;
		String account = marker.getString(ACCOUNT);
		String[] accountData = new MailStore(items.b).loadAccount(account);
		// The account was removed, so the marker is deleted; the refreshReceipt call below then
		// finds nothing and returns.
		if (accountData == null) clearReceipt(items.b, account, mail);
		else {
			List<MailMessage> messages = Collections.singletonList(mail);
			// Sends under the same per-account lock object in AttachmentWriter.accountLocks, keyed
			// by the lowercased account value. Pending is checked again inside the lock, so a
			// concurrent sender that has already refreshed the marker causes this send to be
			// skipped.
			synchronized (AttachmentWriter.accountLocks.computeIfAbsent(
					accountData[0].toLowerCase(Locale.ROOT), ignored -> new Object())) {
				if (isReceiptPending(context, key, version))
					AttachmentWriter.sendReadReceipts(accountData[0], accountData[1], messages);
			}
		}
		// Also runs when the check inside the lock skipped the send, which pushes UNTIL forward by
		// another 120 seconds.
		refreshReceipt(context, key, version);
	}

	public static String receiptKey(String account, MailMessage mail) {
		return account.toLowerCase(Locale.ROOT) + '\n' + mail.folder + '\n' + mail.uidValidity + '\n' + mail.uid;
	}

	public static synchronized JSONObject loadReceipt(Context context, String key) {
		try {
			String value = context.getSharedPreferences("read_receipts", Context.MODE_PRIVATE).
					getString(key, null);
			return value == null ? null : new JSONObject(value);
		} catch (Exception ignored) {
			// A stored value that is not valid JSON is deleted so it cannot fail again, and the
			// marker is then treated as absent.
			context.getSharedPreferences("read_receipts", Context.MODE_PRIVATE).edit().remove(key).commit();
			return null;
		}
	}

	public static synchronized void refreshReceipt(Context context, String key, String version)
			throws JSONException {
		JSONObject marker = loadReceipt(context, key);
		if (marker == null || !version.equals(marker.optString(VERSION))) return;
		// 120000 ms is the two-minute window in which duplicate attempts find the marker not
		// pending.
		marker.put(UNTIL, System.currentTimeMillis() + 120000L);
		// A failed commit throws, so callers count the attempt as failed instead of assuming the
		// window was saved.
		if (!context.getSharedPreferences("read_receipts", Context.MODE_PRIVATE).edit().
				putString(key, marker.toString()).commit()) throw new IllegalStateException(
				"Read confirmation storage failed");
	}

	public static synchronized boolean isReceiptPending(Context context, String key, String version) {
		JSONObject marker = loadReceipt(context, key);
		// optLong gives 0 when UNTIL is absent, so only a marker that has never been refreshed is
		// pending.
		return marker != null && marker.optLong(UNTIL) == 0 && version.equals(marker.optString(VERSION));
	}

	/**
	 * The key parameter is the account passed to receiptKey. The marker is active while it is
	 * pending or while its window is open; for example, until = now - 1 deletes it and returns
	 * false.
	 */
	public static synchronized boolean isReceiptActive(Context context, String key, MailMessage mail) {
		String storageKey = receiptKey(key, mail);
		JSONObject marker = loadReceipt(context, storageKey);
		if (marker == null) return false;
		long until = marker.optLong(UNTIL);
		if (until == 0 || until > System.currentTimeMillis()) return true;
		context.getSharedPreferences("read_receipts", Context.MODE_PRIVATE).edit().remove(storageKey).commit();
		return false;
	}

	public static synchronized void clearReceipt(Context context, String key, MailMessage mail) {
		context.getSharedPreferences("read_receipts", Context.MODE_PRIVATE).edit().
				remove(receiptKey(key, mail)).commit();
	}
}
