/*
 * Carries out one list action on a captured message list, chosen by the mode number. Modes 0 and 1
 * set the read state of the selection. Modes 2 to 5 change display state on the activity and
 * resubmit the list. Any other mode sends the messages to a Gemini conversation task on a
 * background executor, with a cancellable progress dialog.
 */
package app.ui;

import android.app.ProgressDialog;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ListRefreshTask implements Runnable {
	public final MainActivity activity;
	public final List messages;
	public final int mode;

	public ListRefreshTask(MainActivity address, List str, int textView) {
		mode = textView;
		activity = address;
		messages = str;
	}

	@Override
	public final void run() {
		MainActivity mainActivity = activity;
		List list2 = messages;
		switch (mode) {
			case 0:
				mainActivity.setSelectedReadState(list2, true);
				return;
			case 1:
				mainActivity.setSelectedReadState(list2, false);
				return;
			case 2:
				mainActivity.expandedKeys.clear();
				mainActivity.submitMessages(list2);
				return;
			case 3:
				mainActivity.hiddenVisibility += 8;
				mainActivity.submitMessages(list2);
				return;
			case 4:
				mainActivity.selectionMode2 = !mainActivity.selectionMode2;
				mainActivity.expandedKeys.clear();
				mainActivity.submitMessages(list2);
				return;
			case 5:
				// Mode 5 toggles the translated view: when it is already on, it turns off and
				// clears the target before redrawing.
				if (mainActivity.isCleanView) {
					mainActivity.isCleanView = false;
					mainActivity.moveTarget = "";
					mainActivity.submitMessages(list2);
					return;
				}
				List languages = MailAppUtils.loadTranslationTargets(mainActivity.getSharedPreferences("appearance", 0),
						false);
				// With exactly one configured target language that one is used at once; with none
				// or several the user picks from a dialog.
				if (languages.size() == 1) {
					mainActivity.moveTarget = (String) languages.get(0);
					mainActivity.isCleanView = true;
					mainActivity.hiddenVisibility = list2.size();
					mainActivity.submitMessages(list2);
					return;
				}
				mainActivity.showTranslationLanguageDialog(new ResultConsumer3(mainActivity, 0, list2), false,
						false, false);
				return;
			default:
				list2 = messages;
				MainActivity mainActivity2 = activity;
				// Unless the preference is on and the API key is non-empty, only the settings
				// dialog opens and nothing runs.
				if (!mainActivity2.getSharedPreferences("appearance", 0).getBoolean("gemini_enabled", false)
						|| mainActivity2.accountStore.getGeminiApiKey().isEmpty()) {
					mainActivity2.showGeminiSettingsDialog();
					return;
				}
				String str = mainActivity2.accountEmail;
				String str2 = mainActivity2.accountName;
				String str3 = mainActivity2.activeAccountKey;
				String mailboxKey = mainActivity2.getCurrentMailboxKey();
				// The background task gets its own copy of the list, so later changes to the
				// caller's list do not affect it.
				ArrayList arrayList = new ArrayList(list2);
				String str4 = mainActivity2.accountStore.getGeminiApiKey();
				String str5 = mainActivity2.getSharedPreferences("appearance", 0)
						.getString("gemini_text_model", "gemini-3.8-flash");
				String reply = mainActivity2.getCurrentLocale().getDisplayLanguage(Locale.ENGLISH);
				String cacheKey = mainActivity2.buildNormalizedKey(str, str3);
				String fullSignature = MailAppUtils.appendSignature(str3, mailboxKey);
				AiClient geminiClient = new AiClient();
				// The same cancel flag goes to the task and, through statusUpdater, to both the
				// Cancel button and the dialog's cancel listener.
				AtomicBoolean cancelled = new AtomicBoolean();
				ProgressDialog indicator = new ProgressDialog(mainActivity2);
				indicator.setMessage(mainActivity2.getString(R.string.gemini_working));
				indicator.setCancelable(true);
				mail.work.ActionRunnable statusUpdater = new mail.work.ActionRunnable(cancelled,10,geminiClient);
				indicator.setButton(-2, mainActivity2.getString(R.string.cancel),
						new RunnableDialogListener(0, statusUpdater));
				indicator.setOnCancelListener(new CancelDispatcher(0, statusUpdater));
				indicator.show();
				// The client is added to activeTasks before the task is started.
				mainActivity2.activeTasks.add(geminiClient);
				mainActivity2.backgroundExecutor2.execute(new ConversationTask(mainActivity2, cacheKey, str, fullSignature, str2, str3,
						mailboxKey, arrayList, cancelled, reply, geminiClient, str4, str5, indicator));
				return;
		}
	}
}
