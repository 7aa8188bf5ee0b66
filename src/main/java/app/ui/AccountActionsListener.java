/*
 * Dispatches a dialog click to one of several account and mail actions, chosen by the mode fixed
 * at construction. Modes 0, 2, 3 and the default read items.get(which) as a key string. Modes 1
 * and 4 treat items as the selected messages and ignore which. Mode 5 treats items as signature
 * account keys. Every change it makes lands on the MainActivity passed in: its account store, its
 * selection fields and the widgets held by its dialogs.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AccountActionsListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final MainActivity activity;
	public final ArrayList items;

	public AccountActionsListener(MainActivity activity, ArrayList items, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		switch (mode) {
			// Mode 0 builds a detail dialog for the job whose id sits at the clicked position; the
			// message text and the positive button depend on the job's state and kind.
			case 0: {
				MainActivity activity = this.activity;
				String jobId = (String) items.get(which);
				JSONObject job = activity.accountStore.loadJob(jobId);
				AlertDialog.Builder builder = new ActivityAlertBuilder(activity, activity)
					.setTitle(job.optString("subject"))
					.setMessage(activity.getString("uncertain".equals(job.optString("state"))
						? R.string.tool_send_uncertain
						: R.string.tool_schedule_note))
					.setNegativeButton(R.string.back, new DialogClickListener2(activity, 15))
					.setNeutralButton(R.string.tool_cancel_job, new MailActionClickListener(activity, jobId, 1));

				// A restored send job gets Resume, which carries the whole job object. Any other
				// job that is not uncertain gets Reschedule. An uncertain job gets no positive
				// button, so only Back and Cancel job remain.
				if ("restored".equals(job.optString("state")) && "send".equals(job.optString("kind"))) {
					builder.setPositiveButton(R.string.tool_resume,
											  new DialogActionListener(activity, 5, job));
				} else if (!"uncertain".equals(job.optString("state"))) {
					builder.setPositiveButton(R.string.tool_reschedule,
											  new ConfirmDialogListener2(activity, jobId, job, 1));
				}
				builder.show();
				return;
			}
			// Mode 1 groups the selected messages by owning account before a permanent removal;
			// LinkedHashMap keeps accounts in the order they are first seen.
			case 1: {
				MainActivity activity = this.activity;
				LinkedHashMap<String, List<MailMessage>> messagesByAccount = new LinkedHashMap<>();
				LinkedHashMap<String, String[]> accountSnapshot = new LinkedHashMap<>();
				for (Object item : items) {
					MailMessage message = (MailMessage) item;
					// In multi-folder view each message's account comes from messageAccounts;
					// otherwise every message belongs to the current accountEmail.
					String accountKey = activity.isMultiFolder()
						? activity.messageAccounts.get(message)
						: activity.accountEmail;
					String[] account = accountKey == null
						? null
						: activity.accountStore.loadAccount(accountKey);
					// One account that cannot be resolved aborts the whole batch with a toast
					// before applyMessageRemoval runs, so nothing in the batch is removed.
					if (account == null) {
						Toast.makeText(activity, R.string.account_unavailable, Toast.LENGTH_LONG).show();
						return;
					}
					((List<MailMessage>) messagesByAccount.computeIfAbsent(accountKey, new ObjectFactory(22))).add(message);
					// The loaded account is stored under its key; a repeat key simply overwrites
					// it. The map is handed to applyMessageRemoval alongside the groups.
					accountSnapshot.put(accountKey, account);
				}
				activity.applyMessageRemoval(messagesByAccount, accountSnapshot, "DELETE_FOREVER");
				return;
			}
			// Mode 2 switches to the account at the clicked position. It resets the folder to
			// "ALL" and clears activeAccountKey before checkSavedDraft runs with empty arguments.
			case 2: {
				MainActivity activity = this.activity;
				String key = (String) items.get(which);
				String[] account = activity.accountStore.loadAccount(key);
				if (account == null) {
					Toast.makeText(activity, "Account non disponibile", Toast.LENGTH_LONG).show();
				} else {
					// Index 0 of the stored account goes to accountEmail and index 1 to
					// accountName.
					activity.accountEmail = account[0];
					activity.accountName = account[1];
					activity.currentFolder2 = "ALL";
					activity.activeAccountKey = "";
					activity.checkSavedDraft("", "", null);
				}
				return;
			}
			case 3: {
				MainActivity activity = this.activity;
				activity.selectAccount((String) items.get(which));
				return;
			}
			// Mode 4 splits the selection: messages already in TRASH go under DELETE_FOREVER, and
			// all others are moved to TRASH. For example, 3 inbox messages and 1 trash message
			// give a TRASH entry of 3 and a DELETE_FOREVER entry of 1.
			case 4: {
				MainActivity activity = this.activity;
				List<MailMessage> trashMessages = new ArrayList<>();
				List<MailMessage> nonTrashMessages = new ArrayList<>();
				for (Object item : items) {
					MailMessage message = (MailMessage) item;
					if ("TRASH".equals(message.folder)) {
						trashMessages.add(message);
					} else {
						nonTrashMessages.add(message);
					}
				}
				// Expanded rows and selection mode are cleared before queuing, so the list leaves
				// selection mode even when both groups are empty.
				activity.expandedKeys.clear();
				activity.selectionMode2 = false;
				if (!nonTrashMessages.isEmpty()) {
					activity.putFolderEntry(activity.accountEmail,
											activity.accountName,
											"TRASH",
											nonTrashMessages);
				}
				if (!trashMessages.isEmpty()) {
					activity.putFolderEntry(activity.accountEmail,
											activity.accountName,
											"DELETE_FOREVER",
											trashMessages);
				}
				return;
			}
			case 5: {
				MainActivity activity = this.activity;
				// Mode 5: an empty account choice returns the user to the account picker with a
				// hint instead of opening the editor.
				if (items.isEmpty()) {
					Toast.makeText(activity, R.string.signature_choose_one, Toast.LENGTH_LONG).show();
					activity.showSignatureAccountDialog();
					return;
				}

				// The chosen accounts are copied onto the activity so the later save and remove
				// handlers know their targets. The editor is prefilled from the first account's
				// signature only.
				activity.history = new ArrayList<>(items);
				JSONObject signature = activity.accountStore.loadSignature((String) items.get(0));
				LinearLayout layout = androidx.activity.f_2.g(activity, 1);
				layout.setPadding(activity.dpToPx(16), activity.dpToPx(8), activity.dpToPx(16), activity.dpToPx(8));
				String note = activity.getString(R.string.signature_applies_to, TextUtils.join(", ", items));
				layout.addView(activity.createLabel(13, note, false));
				activity.autoSaveCheck = new CheckBox(activity);
				activity.autoSaveCheck.setText(R.string.signature_include);
				activity.autoSaveCheck.setTextColor(activity.textColor);
				// With no stored signature, or no "enabled" key, the include box starts checked.
				activity.autoSaveCheck.setChecked(signature == null
												  || signature.optBoolean("enabled", true));
				layout.addView(activity.autoSaveCheck);
				layout.addView(activity.createLabel(12, activity.getString(R.string.signature_all_mail), false));

				String contentHint = activity.getString(R.string.signature_content);
				MarkdownEditText input = new MarkdownEditText(activity);
				activity.styleEditText(input, contentHint, false);
				// The editor is kept on the activity so the toolbar, the image button and the save
				// handler all reach the same instance.
				activity.accountSpinnerAdapter = input;
				input.setMinLines(6);
				activity.accountSpinnerAdapter.setMaxHeight(activity.dpToPx(420));
				activity.accountSpinnerAdapter.setText(signature == null
								  ? ""
								  : MailAppUtils.htmlToSpannable(activity,
																 signature.optString("body", ""),
																 signature.optString("html", "")));
				ScrollView scrollView = new ScrollView(activity);
				scrollView.addView(activity.accountSpinnerAdapter);
				// A width of -1 is MATCH_PARENT. The scroll area is fixed at 300dp high, while the
				// editor inside it may grow to 420dp.
				layout.addView(scrollView, new LinearLayout.LayoutParams(-1, activity.dpToPx(300)));
				activity.addEditorToolbar(layout, activity.accountSpinnerAdapter, new CacheEvictionTask(1), false);
				layout.addView(activity.createPrimaryButton(
					androidx.activity.f_2.k(activity, R.string.signature_add_image, new StringBuilder("\ud83d\uddbc\ufe0f  ")),
					new CloseDialogListener(activity, 3)));

				AlertDialog dialog = new ActivityAlertBuilder(activity, activity)
					.setTitle(R.string.email_signatures)
					.setView(layout)
					.setNegativeButton(R.string.back, new MenuClickListener(activity, 4))
					.setPositiveButton(R.string.tool_save, new NoOpClickListener())
					.setNeutralButton(R.string.signature_remove, new MenuClickListener(activity, 5))
					.create();
				// show() comes before getButton, because AlertDialog only creates its buttons once
				// shown.
				dialog.show();
				// Outside taps don't cancel, so a stray touch cannot discard signature text being
				// edited.
				dialog.setCanceledOnTouchOutside(false);
				activity.styleDialog(dialog);
				// Replace the default handler so the dialog stays open until the save succeeds
				dialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setOnClickListener(new ActionDialogListener(activity, dialog, 2));
				return;
			}
			// Any other mode asks for confirmation before removing the account at the clicked
			// position. Cancelling by button and by back are routed to separate handlers.
			default: {
				MainActivity activity = this.activity;
				String account = (String) items.get(which);
				AlertDialog dialog = new ActivityAlertBuilder(activity, activity)
					.setTitle(R.string.remove_account)
					.setMessage(account)
					.setNegativeButton(R.string.cancel, new MenuClickListener(activity, 6))
					.setPositiveButton(R.string.remove_account,
									   new MailActionClickListener(activity, account, 9))
					.setOnCancelListener(new CancelHandler2(activity, 15))
					.create();
				dialog.show();
				activity.styleDialog(dialog);
				return;
			}
		}
	}
}
