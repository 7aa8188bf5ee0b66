/*
 * Runnable with two unrelated jobs, chosen by which constructor built it. The folder-then-index
 * constructor builds the editor for one routing rule. It needs at least one custom folder, reads
 * the rules JSON stored under the given key, and fills a form with a folder spinner, sender,
 * subject and body fields, and an enabled box. It then wires back, delete and save buttons. The
 * index-then-folder constructor builds a guarded refresh that redraws the list only if the
 * generation and search query captured earlier are still current.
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
import com.rallavia.gurumail.R;
import com.rallavia.gurumail.SortingRules;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RoutingRuleDialog implements Runnable {
    public final int ruleIndex;
    public final MainActivity activity;

    public final String folder;
    public final int kind;
    /**
     * Builds the editor task. A ruleIndex below 0 means a new rule is being added.
     */
    public RoutingRuleDialog(MainActivity activity, String folder, int ruleIndex) {
        kind = 0;
        this.activity = activity;
        this.folder = folder;
        this.ruleIndex = ruleIndex;
    }
    /**
     * Builds the refresh task. When it runs, ruleIndex is compared with loadGeneration and folder
     * with searchQuery.
     */
    public RoutingRuleDialog(MainActivity activity, int ruleIndex, String folder) {
        kind = 1;
        this.activity = activity;
        this.ruleIndex = ruleIndex;
        this.folder = folder;
    }
    @Override
    public void run() {
        switch (kind){
            case 0: {
                MainActivity activity = this.activity;
                String folder = this.folder;
                int ruleIndex = this.ruleIndex;
                // The folder string is the key for both loadFolders and getRoutingRules, in the
                // same way an account email is passed to loadFolders elsewhere.
                ArrayList folders = SortingRules.loadFolders(activity.accountStore, folder);
                // A rule needs a target folder. With none defined, the user is told and sent back
                // to the routing menu instead of seeing an empty spinner.
                if (folders.isEmpty()) {
                    Toast.makeText(activity, R.string.routing_need_folder, Toast.LENGTH_LONG).show();
                    activity.showRoutingMenu(folder);
                    break;
                }
                JSONObject config = activity.accountStore.getRoutingRules(folder);
                JSONArray rules = config.optJSONArray("rules");
                // For a new rule the form reads from an empty JSONObject, so every opt call below
                // returns its default: empty text and an enabled box that starts checked.
                JSONObject current = ruleIndex >= 0 ? rules.optJSONObject(ruleIndex) : new JSONObject();
                LinearLayout form = androidx.activity.f_2.g(activity, LinearLayout.VERTICAL);
                form.setPadding(activity.dpToPx(12), activity.dpToPx(8), activity.dpToPx(12), activity.dpToPx(8));
                form.addView(activity.createLabel(13, activity.getString(R.string.routing_explanation), false));
                Spinner folderInput = new Spinner(activity);
                folderInput.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, folders));
                // indexOf returns -1 when the rule's folder is not in the list, and max turns that
                // into 0. For example, a rule whose folder was removed opens with the first folder
                // selected.
                folderInput.setSelection(Math.max(0, folders.indexOf(current.optString("folder"))));
                form.addView(folderInput);
                EditText senderInput = activity.createField(activity.getString(R.string.routing_sender));
                EditText subjectInput = activity.createField(activity.getString(R.string.routing_subject));
                EditText bodyInput = activity.createField(activity.getString(R.string.routing_body));
                senderInput.setText(current.optString("sender"));
                subjectInput.setText(current.optString("subject"));
                bodyInput.setText(current.optString("body"));
                form.addView(senderInput);
                form.addView(subjectInput);
                form.addView(bodyInput);
                CheckBox enabledInput = new CheckBox(activity);
                enabledInput.setText(R.string.routing_enabled);
                // enabled defaults to true, so new rules and rules saved without the key start
                // checked.
                enabledInput.setChecked(current.optBoolean("enabled", true));
                enabledInput.setTextColor(activity.lineHeight);
                form.addView(enabledInput);
                ScrollView scroll = new ScrollView(activity);
                scroll.addView(form);
                // Save gets a null listener here and is replaced after show(). A builder listener
                // would close the dialog on every tap, whereas the replacement lets
                // RuleSaveListener decide when to close it.
                AlertDialog.Builder builder = new ActivityAlertBuilder(activity, activity)
                        .setTitle(ruleIndex < 0 ? R.string.routing_add : R.string.routing_rules)
                        .setView(scroll)
                        .setNegativeButton(R.string.back, new MailActionClickListener(
                                activity,
                                folder,
                                10))
                        .setPositiveButton(R.string.tool_save, null);
                // Delete is offered only when an existing rule is being edited.
                if (ruleIndex >= 0) {
                    builder.setNeutralButton(R.string.delete, new RuleDeleteListener(activity, rules, ruleIndex, folder, config));
                }
                AlertDialog dialog = builder.create();
                dialog.show();
                // Touching outside the dialog does not dismiss it, so typed input is not lost by
                // accident.
                dialog.setCanceledOnTouchOutside(false);
                activity.styleDialog(dialog);
                // getButton returns the button only once the dialog has been shown, which is why
                // the save listener is attached last.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                        new RuleSaveListener(activity, folders, folderInput, senderInput, subjectInput, bodyInput, enabledInput, rules, ruleIndex, config, folder, dialog));
                break;
            }
            default:
                // Stale refreshes are dropped. attachmentsReady must be set, the generation
                // captured in ruleIndex must still be current, and the query captured in folder
                // must match searchQuery. For example, a task made at generation 3 does nothing
                // once loadGeneration is 4.
                if (!activity.attachmentsReady || ruleIndex != activity.loadGeneration || !folder.equals(activity.searchQuery)) {
                    return;
                }
                activity.refreshList();
                break;
        }

    }
}
