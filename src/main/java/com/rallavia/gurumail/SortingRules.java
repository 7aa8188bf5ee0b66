/*
 * Stores each account's routing configuration as JSON with "folders" and "rules" arrays, checks it
 * against fixed limits, turns a rule into a combined search term, and runs the rules as a
 * background worker. scheduleRouting registers a 15-minute request and an immediate one under
 * names derived from the lowercased account, or cancels both when no rule is enabled. Each worker
 * pass takes a per-account lock from routingLocks and hands b to applyRoutingRules, so the pass
 * can check it while it runs.
 */
package com.rallavia.gurumail;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.mail.worker.b0_2;
import app.mail.worker.d_2;
import app.mail.worker.e0_2;
import app.mail.worker.g;
import app.mail.worker.r_2;
import app.mail.worker.s_2;
import app.mail.worker.t_2;
import app.mail.worker.w_2;

import mail.work.v_2;

import app.ui.AttachmentWriter;
import app.ui.LoginRejectedException;
import app.ui.MailAppUtils;
import app.ui.MailStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.mail.search.AndTerm;
import javax.mail.search.BodyTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

import l1.e_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import u2.c0_2;

import z3.f_2;

/**
 * Applies an account's routing rules to its mail.
 */
public final class SortingRules extends Worker {
	/**
	 * Holds one lock object per lowercased account; each is created on first use and never
	 * removed.
	 */
	public static final ConcurrentHashMap<String, Object> routingLocks = new ConcurrentHashMap<>();

	/** Schedules a periodic and an immediate routing pass, or cancels both when no rule is enabled. */
	public static void scheduleRouting(Context context, String account) {
		if (account == null || account.isEmpty()) return;
		JSONArray rules = new MailStore(context).getRoutingRules(account).optJSONArray("rules");
		boolean enabled = false;
		// A rule without an "enabled" field counts as enabled, and one enabled rule is enough to
		// schedule.
		if (rules != null) for (int i = 0; i < rules.length(); i++)
			if (rules.optJSONObject(i).optBoolean("enabled", true)) { enabled = true; break; }
		v_2 manager = v_2.g(context);
		String name = "routing-" + account.toLowerCase(Locale.ROOT);
		// Remove an absent or wholly disabled ruleset without leaving a background trigger behind.
		if (!enabled) { manager.e(name); manager.e(name + "-now"); return; }
		LinkedHashMap<String, Object> values = new LinkedHashMap<>();
		values.put("account", account);
		g input = new g(values);
		c0_2.b(input);
		// Both requests share the same input, which holds only "account", and the same d_2
		// constraints.
		d_2 constraints = new d_2(new e_2(null), 2, false, false,
				false, false, -1L, -1L, f_2.k(new LinkedHashSet<>()));
		e0_2 periodic = (b0_2) new b0_2(SortingRules.class).e(15L, TimeUnit.MINUTES);
		periodic.c.e = input;
		periodic.c.j = constraints;
		manager.f(name, (b1.c0_2) periodic.a());
		e0_2 immediate = new b1.v_2(SortingRules.class);
		immediate.c.e = input;
		immediate.c.j = constraints;
		manager.a(name + "-now", 2, (w_2) immediate.a());
	}

	/**
	 * For example, customFolderKey("Receipts") gives "CUSTOM:Receipts", which isCustomFolder
	 * accepts; null is rejected.
	 */
	public static boolean isCustomFolder(String folder) { return folder != null && folder.startsWith("CUSTOM:"); }
	public static String customFolderKey(String name) { return "CUSTOM:" + name; }

	public static JSONObject emptyRoutingConfig() {
		// put declares a checked JSONException, so it is wrapped as unchecked here.
		try { return new JSONObject().put("folders", new JSONArray()).put("rules", new JSONArray()); }
		catch (Exception ex) { throw new IllegalStateException(ex); }
	}

	public static ArrayList<String> loadFolders(MailStore store, String account) {
		ArrayList<String> result = new ArrayList<>();
		// A missing "folders" array gives an empty list.
		JSONArray folders = store.getRoutingRules(account).optJSONArray("folders");
		if (folders != null) for (int i = 0; i < folders.length(); i++) result.add(folders.optString(i));
		return result;
	}

	/**
	 * Missing "folders" or "rules" arrays throw JSONException. Each array holds at most 100
	 * entries. Folder names must be non-blank, at most 128 characters, free of CR, LF and NUL, and
	 * unique by exact, case-sensitive comparison. Each rule must target a listed folder, have at
	 * least one non-blank condition, and keep each condition within 500 characters of untrimmed
	 * length.
	 */
	public static void validateRouting(JSONObject config) throws JSONException {
		JSONArray folders = config.getJSONArray("folders");
		JSONArray rules = config.getJSONArray("rules");
		HashSet<String> names = new HashSet<>();
		if (folders.length() > 100 || rules.length() > 100) throw new IllegalArgumentException("Too many routing entries");
		for (int i = 0; i < folders.length(); i++) {
			String name = folders.getString(i);
			if (name.trim().isEmpty() || name.length() > 128 || name.contains("\n") ||
					name.contains("\r") || name.contains("\0") || !names.add(name))
				throw new IllegalArgumentException("Invalid folder");
		}
		for (int i = 0; i < rules.length(); i++) {
			JSONObject rule = rules.getJSONObject(i);
			if (!names.contains(rule.getString("folder"))) throw new IllegalArgumentException("Missing target");
			if (rule.optString("sender").trim().isEmpty() && rule.optString("subject").trim().isEmpty() &&
					rule.optString("body").trim().isEmpty()) throw new IllegalArgumentException("Empty rule");
			for (String key : new String[] {"sender", "subject", "body"})
				if (rule.optString(key).length() > 500) throw new IllegalArgumentException("Long condition");
		}
	}

	public static AndTerm buildSearchTerm(JSONObject rule) {
		ArrayList<SearchTerm> terms = new ArrayList<>();
		if (!rule.optString("sender").trim().isEmpty())
			terms.add(new FromStringTerm(rule.optString("sender").trim()));
		if (!rule.optString("subject").trim().isEmpty())
			terms.add(new SubjectTerm(rule.optString("subject").trim()));
		if (!rule.optString("body").trim().isEmpty())
			terms.add(new BodyTerm(rule.optString("body").trim()));
		// Only trimmed, non-blank conditions are joined. Example: sender " bob ", subject "", body
		// "invoice" gives an AndTerm of FromStringTerm("bob") and BodyTerm("invoice"). A rule with
		// no conditions gives null, which validateRouting never lets through.
		return terms.isEmpty() ? null : new AndTerm(terms.toArray(new SearchTerm[0]));
	}

	public SortingRules(Context context, WorkerParameters parameters) { super(context, parameters); }

	@Override public final t_2 a() {
		Context context = this.a;
		MailStore store = new MailStore(context);
		String account = b.b.b("account");
		String[] accountData = store.loadAccount(account == null ? "" : account);
		// A missing or unknown account ends the run with s_2.
		if (accountData == null) return new s_2();
		try {
			// The lock is held for the whole pass, so the periodic and the immediate request for
			// one account never run their passes at the same time within this process.
			synchronized (routingLocks.computeIfAbsent(
					accountData[0].toLowerCase(Locale.ROOT), ignored -> new Object())) {
				// b() is checked only after the lock is acquired, because the wait for the lock
				// can be long.
				if (b()) return new s_2();
				AttachmentWriter.applyRoutingRules(accountData[0], accountData[1], store, context, this::b);
			}
			return new s_2();
		} catch (Exception ex) {
			// Backoff is applied for every exception, before the login case is handled.
			MailAppUtils.applyBackoffOnError(accountData[0], ex);
			if (ex instanceof LoginRejectedException) {
				MailAppUtils.showAuthRejectedNotification(context, accountData[0]);
				// Rejected logins are not retried.
				return new s_2();
			}
			// Only the exception's class name is logged, not its message.
			Log.w("Postbox", "Routing retry: " + ex.getClass().getSimpleName());
			return new r_2();
		}
	}
}
