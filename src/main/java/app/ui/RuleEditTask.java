/*
 * Runnable with two modes; the constructors differ only in argument order, which picks the mode.
 * Mode 0 asks the activity to update its scroll position, but only if the load it was posted for
 * is still current. Mode 1 builds the dialog for adding or editing a sorting rule for folder. It
 * reads the folder names and sorting settings, fills a form from the rule at ruleIndex, and hands
 * the shared rules array and settings object to the delete and save listeners.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.SortingRules;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import views.DialogUtils;

public final class RuleEditTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final int ruleIndex;
    public final String folder;

    /**
     * Mode 0: index is the request id compared with activeDownloads when the task runs.
     */
    public RuleEditTask(MainActivity activity, int index, String folder) {
        this.mode = 0;
        this.activity = activity;
        ruleIndex = index;
        this.folder = folder;
    }

    /**
     * Mode 1: a negative ruleIndex opens the form for a new rule.
     */
    public RuleEditTask(MainActivity activity, String folder, int ruleIndex) {
        this.mode = 1;
        this.activity = activity;
        this.folder = folder;
        this.ruleIndex = ruleIndex;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                int requestId = ruleIndex;
                String expectedFolder = folder;
                // Acts only while still loading and only if the request id and lastError still
                // match the captured values; otherwise the task does nothing.
                if (activity.busyLoading && requestId == activity.activeDownloads && expectedFolder.equals(activity.lastError))
                    activity.postScrollUpdate();
                return;
            }
            default: {
                MainActivity activity = this.activity;
                MailCache accountManager = activity.accountManager;
                String folder = this.folder;
                ArrayList<String> folders = SortingRules.getFolderNames(accountManager, folder);
                // With no destination folders no form is shown; the user gets a message and the
                // folder menu opens again.
                if (folders.isEmpty()) {
                    Toast.makeText(activity, 2131624339, 1).show();
                    activity.showFolderMenu(folder);
                    break;
                }
                JSONObject settings = activity.accountManager.getSortingSettings(folder);
                JSONArray rules = settings.optJSONArray("rules");
                int index = ruleIndex;
                // A new rule starts from an empty JSONObject, so every opt call below yields its
                // default.
                JSONObject rule = index >= 0 ? rules.optJSONObject(index) : new JSONObject();
                LinearLayout form = DialogUtils.createLinearLayout(activity, 1);
                form.setPadding(activity.dpToPx(12), activity.dpToPx(8), activity.dpToPx(12), activity.dpToPx(8));
                form.addView(activity.createTextView(13, activity.getString(2131624334), false));
                Spinner destination = new Spinner(activity);
                destination.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, folders));
                // A missing or unknown folder makes indexOf return -1, which is clamped to the
                // first entry.
                destination.setSelection(Math.max(0, folders.indexOf(rule.optString("folder"))));
                form.addView(destination);
                EditText sender = activity.createEditText(activity.getString(2131624341));
                EditText subject = activity.createEditText(activity.getString(2131624342));
                EditText body = activity.createEditText(activity.getString(2131624328));
                sender.setText(rule.optString("sender"));
                subject.setText(rule.optString("subject"));
                body.setText(rule.optString("body"));
                form.addView(sender);
                form.addView(subject);
                form.addView(body);
                CheckBox enabled = new CheckBox(activity);
                enabled.setText(2131624333);
                // Rules without an "enabled" key, including new ones, start checked.
                enabled.setChecked(rule.optBoolean("enabled", true));
                enabled.setTextColor(activity.actionCount);
                form.addView(enabled);
                ScrollView sv = new ScrollView(activity);
                sv.addView(form);
                // The title and the delete button both depend on whether an existing rule is being
                // edited.
                int type = ruleIndex >= 0 ? 2131624340 : 2131624327;
                AlertDialog.Builder builder = new AlertBuilder(activity, activity).setTitle(type).setView(sv).setNegativeButton(2131623988, new MailActionClickListener(activity, folder, 9)).setPositiveButton(2131624465, null);
                if (ruleIndex >= 0)
                    builder.setNeutralButton(2131624099, new DeleteEntryClickListener(activity, rules, ruleIndex, folder, settings));
                AlertDialog dialog = builder.create();
                // The dialog is shown before its positive button is fetched, since AlertDialog
                // buttons exist only once shown. That is why the positive button was created with
                // a null listener.
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                activity.styleDialog(dialog);
                // The positive button gets its own listener so the dialog stays open on invalid input
                dialog.getButton(-1).setOnClickListener(new SortingRuleSaveListener(
                        activity, folders, destination, sender, subject, body, enabled, rules,
                        ruleIndex, settings, folder, dialog));
                break;
            }
        }
    }
}
