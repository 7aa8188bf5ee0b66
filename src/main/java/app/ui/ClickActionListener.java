/*
 * Handles the clicks for several MainActivity dialogs with one listener class. The mode picks the
 * branch, and the four Object fields are cast back to the types that branch expects. Branches
 * cover quick-reply editing, reaction confirmation, link insertion, sticker renaming, deleting a
 * routing folder and toggling between a message's text and its images. Any mode other than 0 to 4,
 * such as the 5 set by the first constructor, takes the text and images toggle branch.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;
import com.rallavia.gurumail.SortingRules;


import org.json.JSONArray;
import org.json.JSONObject;

public final class ClickActionListener implements View.OnClickListener {

	public final int mode;
	public final MainActivity activity;
	public final Object first;
	public final Object second;
	public final Object third;
	public final Object fourth;

	/**
	 * Mode 5 has no case of its own, so it runs the default branch, which toggles between the
	 * message text and its images.
	 */
	public ClickActionListener(MainActivity activity, TextView second, TextView third, LinearLayout first, MailMessage fourth) {
		this.mode = 5;
		this.activity = activity;
		this.second = second;
		this.third = third;
		this.first = first;
		this.fourth = fourth;
	}

	/**
	 * Mode 2 takes a link field, the editor, a change callback and the link dialog.
	 */
	public ClickActionListener(MainActivity activity, EditText first, EditText second, Runnable fourth, AlertDialog third) {
		this.mode = 2;
		this.activity = activity;
		this.first = first;
		this.second = second;
		this.fourth = fourth;
		this.third = third;
	}


	public ClickActionListener(MainActivity activity, Object first, Object second, Object third, Object fourth, int i) {
		this.mode = i;
		this.activity = activity;
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	@Override
	public final void onClick(View view) {
		int mode = this.mode;
		int visibility = 0;
		MainActivity activity = this.activity;
		Object fourth = this.fourth;
		Object first = this.first;
		Object third = this.third;
		Object second = this.second;
		switch (mode) {
			// indexOfChild returns -1 once the row is no longer in the container, and then nothing
			// happens. The dialog is read from a one-element array, so it can be assigned after
			// this listener is built.
			case 0: {
				final LinearLayout container = (LinearLayout) first;
				final LinearLayout row = (LinearLayout) second;
				final AlertDialog[] dialogHolder = (AlertDialog[]) third;
				final Runnable runnable = (Runnable) fourth;
				activity.getClass();
				int indexOfChild = container.indexOfChild(row);
				if (indexOfChild >= 0) {
					AlertDialog dialog = dialogHolder[0];
					if (dialog != null) {
						dialog.dismiss();
					}
					activity.editQuickReply(indexOfChild, runnable);
				}
				break;
			}
			case 1: {
				final AlertDialog pickerDialog = (AlertDialog) first;
				String reaction = (String) second;
				String detail = (String) third;
				MailMessage mailMessage = (MailMessage) fourth;
				pickerDialog.dismiss();
				// Closes the picker, then asks for confirmation before sending; only the positive
				// button sends, through ReplyDialogClickListener.
				new ActivityAlertBuilder(activity, activity).setTitle(activity.getString(R.string.send_reaction_question, reaction)).setMessage(activity.getString(R.string.reaction_explanation, activity.accountEmail, detail)).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.send, new ReplyDialogClickListener(activity, mailMessage, reaction, detail)).show();
				break;
			}
			case 2: {
				EditText linkField = (EditText) first;
				EditText editor = (EditText) second;
				Runnable onChanged = (Runnable) fourth;
				AlertDialog linkDialog = (AlertDialog) third;
				String url = linkField.getText().toString().trim();
				// Only http and https links are accepted; anything else puts an error on the field
				// and leaves the dialog open.
				if (!url.startsWith("https://") && !url.startsWith("http://")) {
					linkField.setError(activity.getString(R.string.editor_invalid_link));
				} else {
					// Clamps the selection so that start is never negative and end is never before
					// start.
					int start = Math.max(0, editor.getSelectionStart());
					int end = Math.max(start, editor.getSelectionEnd());
					if (start == end) {
						MainActivity.insertTextAtCursor(editor, url, onChanged);
						end = start + url.length();
					}
					// 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge of the
					// span does not become part of the link.
					editor.getText().setSpan(new URLSpan(url), start, end, 33);
					onChanged.run();
					linkDialog.dismiss();
				}
				break;
			}
			case 3: {
				String stickerKey = (String) first;
				EditText nameField = (EditText) second;
				AlertDialog renameDialog = (AlertDialog) third;
				Runnable[] refreshHolder = (Runnable[]) fourth;
				// If the rename throws, the dialog stays open with a hint error and the refresh
				// callback does not run.
				try {
					MailAppUtils.renameSticker(activity.getSharedPreferences("appearance", 0), stickerKey, nameField.getText().toString());
					renameDialog.dismiss();
					refreshHolder[0].run();
				} catch (Exception ignored) {
					nameField.setError(activity.getString(R.string.sticker_name_hint));
				}
				break;
			}
			case 4: {
				String account = (String) first;
				String folder = (String) second;
				String[] accountHolder = (String[]) third;
				AlertDialog dialog = (AlertDialog) fourth;
				try {
					JSONObject config = activity.accountStore.getRoutingRules(account);
					JSONArray folders = config.getJSONArray("folders");
					JSONArray rules = config.getJSONArray("rules");
					JSONArray keptFolders = new JSONArray();
					JSONArray keptRules = new JSONArray();
					// Drops the folder from the folder list and drops every rule whose folder
					// matches it exactly.
					for (int idx = 0; idx < folders.length(); idx++) {
						if (!folder.equals(folders.getString(idx))) {
							keptFolders.put(folders.getString(idx));
						}
					}
					for (int idx = 0; idx < rules.length(); idx++) {
						JSONObject rule = rules.getJSONObject(idx);
						if (!folder.equals(rule.optString("folder"))) {
							keptRules.put(rule);
						}
					}
					// Works on a copy made through toString, so the loaded config is left
					// unchanged if validation throws.
					JSONObject updated = new JSONObject(config.toString()).put("folders", keptFolders).put("rules", keptRules);
					SortingRules.validateRouting(updated);
					String customFolderKey = SortingRules.customFolderKey(folder);
					// Records whether the folder being deleted is the one now shown, in
					// single-account mode for this account, and passes that to the follow-up task.
					boolean wasCurrent = !activity.multiAccountMode && activity.accountEmail.equalsIgnoreCase(accountHolder[0]) && activity.currentFolder2.equalsIgnoreCase(customFolderKey);
					// -1 is the positive button; it is disabled while the save runs, and a
					// ButtonEnabler for the same dialog is passed with the operation.
					dialog.getButton(-1).setEnabled(false);
					activity.runMailOperation(new RoutingSaveTask(activity, accountHolder, folder, account, updated, 1), new PostActionTask(3, activity, dialog, account, wasCurrent), null, new ButtonEnabler(dialog, 1));
				} catch (Exception e) {
					activity.showError(e);
				}
				break;
			}
			default: {
				TextView textBody = (TextView) second;
				TextView toggleLabel = (TextView) third;
				LinearLayout imagesLayout = (LinearLayout) first;
				MailMessage mailMessage = (MailMessage) fourth;
				activity.getClass();
				// 0 is View.VISIBLE and 8 is View.GONE; a click shows whichever of the text and
				// the images is now hidden.
				boolean showText = textBody.getVisibility() != 0;
				if (toggleLabel.getTag() instanceof FlagHolder) {
					((FlagHolder) toggleLabel.getTag()).checked = showText;
				}
				textBody.setVisibility(showText ? 0 : 8);
				// The images section is built only the first time it is shown, while the layout is
				// still empty.
				if (!showText && imagesLayout.getChildCount() == 0) {
					activity.addExternalImagesSection(imagesLayout, mailMessage);
				}
				if (showText) {
					visibility = 8;
				}
				imagesLayout.setVisibility(visibility);
				toggleLabel.setText(showText ? "Mostra immagini" : "Mostra testo");
				break;
			}
		}
	}
}
