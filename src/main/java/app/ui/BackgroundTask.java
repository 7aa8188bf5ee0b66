/*
 * Runs one of three deferred jobs for MainActivity, chosen by which constructor built it. Modes 0
 * and 1 load a thread's messages off the UI thread, reading the account store's cache first and
 * storing fetched results back into it. Both then hand the list to the UI thread. Mode 2 runs when
 * an AI request ends: it unregisters the client, dismisses the progress dialog and shows the
 * result. Fields are typed as Object or Serializable so that all three modes can share them, and
 * each branch casts them back.
 */
package app.ui;

import android.app.ProgressDialog;

import com.rallavia.gurumail.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BackgroundTask implements Runnable {

	public final MainActivity activity;

	public final String key;
	public final String value;
	public final String extra;
	public final Object primary;
	public final Object secondary;
	public final Serializable state;
	public final Object target;
	public final int index;
	public final Object data;

	public final int mode;

	/**
	 * Builds a mode 0 task, which merges loaded messages into the existing list. Only the order of
	 * the list and index arguments tells this constructor apart from the mode 1 one.
	 */
	public BackgroundTask(MainActivity activity, String key, String value, String extra, String primary, String secondary, String state, String target, java.util.List data, int index) {
		this.mode = 0;
		this.activity = activity;
		this.key = key;
		this.value = value;
		this.extra = extra;
		this.primary = primary;
		this.secondary = secondary;
		this.state = state;
		this.target = target;
		this.data = data;
		this.index = index;
	}

	/**
	 * Builds a mode 1 task, which passes the loaded list to MailTask2 without merging it here.
	 */
	public BackgroundTask(MainActivity activity, String key, String value, String extra, String primary, String secondary, String state, String target, int index, java.util.List data) {
		this.mode = 1;
		this.activity = activity;
		this.key = key;
		this.value = value;
		this.extra = extra;
		this.primary = primary;
		this.secondary = secondary;
		this.state = state;
		this.target = target;
		this.index = index;
		this.data = data;
	}

	/**
	 * Builds a mode 2 task; key carries the AI result text, and data carries the message it
	 * belongs to.
	 */
	public BackgroundTask(MainActivity activity, AiClient aiClient, ProgressDialog progressDialog, AtomicBoolean atomicBoolean, int index, ChatViewHolder chatViewHolder, String key, String value, MailMessage duplicate, String extra) {
		this.mode = 2;
		this.activity = activity;
		this.primary = aiClient;
		this.secondary = progressDialog;
		this.state = atomicBoolean;
		this.index = index;
		this.target = chatViewHolder;
		this.key = key;
		this.value = value;
		this.data = duplicate;
		this.extra = extra;
	}

	@Override
	public final void run() {
		int mode = this.mode;
		int index = this.index;
		MainActivity activity = this.activity;
		Object data = this.data;
		String value = this.value;
		Object target = this.target;
		Serializable state = this.state;
		Object secondary = this.secondary;
		Object primary = this.primary;
		switch (mode) {
			case 0: {
				String account = this.key;
				String extra = this.extra;
				String primaryText = (String) primary;
				String secondaryText = (String) secondary;
				String filter = (String) state;
				String folderKey = (String) target;
				ArrayList existing = (ArrayList) data;
				try {
					// The cache is read first, so the network fetch runs only when the account
					// store has no list for this value. A fetched list is filtered before it is
					// cached, so the cache holds only the filtered messages.
					ArrayList messages = activity.accountStore.getCachedList(account, "thread", value);
					if (messages == null) {
						messages = AttachmentWriter.fetchThreadMessages(account, extra, primaryText, secondaryText, activity.accountStore, new NoopCallback());
						if (!filter.isEmpty()) {
							messages.removeIf(new MessageFilter(filter, 1));
						}
						activity.accountStore.putCachedList(account, "thread", value, messages);
					}
					activity.messagesByFolder.put(folderKey, messages);
					// Keys are account:folder:uid. The existing messages go in first and loaded
					// ones use putIfAbsent, so on a duplicate key the existing entry wins and
					// keeps its place in the order.
					LinkedHashMap merged = new LinkedHashMap();
					Iterator existingIterator = existing.iterator();
					while (existingIterator.hasNext()) {
						MailMessage message = (MailMessage) existingIterator.next();
						merged.put(message.account + ":" + message.folder + ":" + message.uid, message);
					}
					Iterator loadedIterator = messages.iterator();
					while (loadedIterator.hasNext()) {
						MailMessage loaded = (MailMessage) loadedIterator.next();
						if (filter.isEmpty() || filter.equals(AttachmentWriter.threadFilterKey(loaded))) {
							merged.putIfAbsent(loaded.account + ":" + loaded.folder + ":" + loaded.uid, loaded);
						}
					}
					// The UI is updated only when at least one new message was added. For example,
					// 3 existing plus 2 new keys gives 5 > 3 and is delivered; if every loaded key
					// was already there, the size stays 3 and nothing happens.
					if (merged.size() > existing.size()) {
						activity.runOnUiThread(new ResultDeliveryRunnable(activity, index, primaryText, merged));
					}
				} catch (Exception ignored) {
				}
				break;
			}
			case 1: {
				String account = this.key;
				String extra = this.extra;
				String primaryText = (String) primary;
				String secondaryText = (String) secondary;
				String filter = (String) state;
				String folderKey = (String) target;
				ArrayList existing = (ArrayList) data;
				try {
					ArrayList messages = activity.accountStore.getCachedList(account, "thread", value);
					if (messages == null) {
						messages = AttachmentWriter.fetchThreadMessages(account, extra, primaryText, secondaryText, activity.accountStore, new NoopCallback());
						if (!filter.isEmpty()) {
							// Same load and cache steps as mode 0, but the filter uses
							// MessageFilter mode 6 instead of 1.
							messages.removeIf(new MessageFilter(filter, 6));
						}
						activity.accountStore.putCachedList(account, "thread", value, messages);
					}
					activity.messagesByFolder.put(folderKey, messages);
					activity.runOnUiThread(new MailTask2(activity, index, account, primaryText, existing, messages, filter));
				} catch (Exception ignored) {
				}
				break;
			}
			default: {
				AiClient aiClient = (AiClient) primary;
				ProgressDialog progressDialog = (ProgressDialog) secondary;
				AtomicBoolean atomicBoolean = (AtomicBoolean) state;
				ChatViewHolder chatViewHolder = (ChatViewHolder) target;
				MailMessage message = (MailMessage) data;
				// The client is unregistered and the dialog dismissed whether or not the result is
				// then shown.
				activity.activeTasks.remove(aiClient);
				progressDialog.dismiss();
				// The result is shown only when the flag is still false and the activity is
				// neither finishing nor destroyed.
				if (!atomicBoolean.get() && !activity.isFinishing() && !activity.isDestroyed()) {
					String result = this.key;
					// Index 0 writes the result into the view holder and refreshes its translation
					// view; any other index goes to showAiResult along with extra.
					if (index == 0) {
						chatViewHolder.name = result;
						chatViewHolder.value = value;
						chatViewHolder.flag = false;
						activity.updateTranslationView(chatViewHolder);
						break;
					} else {
						activity.showAiResult(message, index, result, this.extra);
						break;
					}
				}
				break;
			}
		}
	}
}
