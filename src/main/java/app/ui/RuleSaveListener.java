/*
 * Saves one sorting rule from the rule editor dialog. The rule is built from the chosen folder,
 * the trimmed sender, subject and body text, and the enabled box. It is then added to or replaced
 * in a copy of the rules and validated with the rest of the settings. Only after that are the
 * rules saved and routing scheduled for the account.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;
import com.rallavia.gurumail.SortingRules;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RuleSaveListener implements View.OnClickListener {

	public final MainActivity activity;
	public final ArrayList folders;
	public final Spinner folderSpinner;
	public final EditText senderField;
	public final EditText subjectField;
	public final EditText bodyField;
	public final CheckBox enabledBox;
	public final JSONArray rules;
	public final int ruleIndex;
	public final JSONObject settings;
	public final String account;
	public final AlertDialog dialog;

	public RuleSaveListener(MainActivity activity, ArrayList folders, Spinner folderSpinner, EditText senderField, EditText subjectField, EditText bodyField, CheckBox enabledBox, JSONArray rules, int ruleIndex, JSONObject settings, String account, AlertDialog dialog) {
		this.activity = activity;
		this.folders = folders;
		this.folderSpinner = folderSpinner;
		this.senderField = senderField;
		this.subjectField = subjectField;
		this.bodyField = bodyField;
		this.enabledBox = enabledBox;
		this.rules = rules;
		this.ruleIndex = ruleIndex;
		this.settings = settings;
		this.account = account;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		MainActivity activity = this.activity;
		ArrayList folders = this.folders;
		Spinner folderSpinner = this.folderSpinner;
		EditText senderField = this.senderField;
		EditText subjectField = this.subjectField;
		EditText bodyField = this.bodyField;
		CheckBox enabledBox = this.enabledBox;
		JSONArray rules = this.rules;
		int ruleIndex = this.ruleIndex;
		JSONObject settings = this.settings;
		String account = this.account;
		Dialog dialog = this.dialog;
		JSONArray updatedRules;
		try {
			// The folder is taken from the list at the spinner's selected position, so the list
			// must be in the same order as the spinner's items.
			JSONObject rule = new JSONObject().put("folder", folders.get(folderSpinner.getSelectedItemPosition())).put("sender", senderField.getText().toString().trim()).put("subject", subjectField.getText().toString().trim()).put("body", bodyField.getText().toString().trim()).put("enabled", enabledBox.isChecked());
			// The rules and settings are copied through toString, so the caller's objects stay
			// unchanged if validation or saving fails.
			updatedRules = new JSONArray(rules.toString());
			// A negative index adds a new rule at the end; otherwise the rule at that index is
			// replaced.
			if (ruleIndex < 0) {
				updatedRules.put(rule);
			} else {
				updatedRules.put(ruleIndex, rule);
			}
			JSONObject updatedSettings = new JSONObject(settings.toString()).put("rules", updatedRules);
			SortingRules.validateRouting(updatedSettings);
			activity.accountStore.saveRoutingRules(account, updatedSettings);
			SortingRules.scheduleRouting(activity, account);
			dialog.dismiss();
			activity.showRoutingRules(account);
		} catch (Exception exception) {
			senderField.setError(activity.getString(R.string.routing_invalid));
		}
	}
}
