/*
 * Dialog button handler that deletes one sorting rule. It removes the entry at index from the
 * rules array, saves config under key, reschedules routing for that key and reopens the rules
 * screen. An exception at any step stops the remaining steps and is passed to showError.
 */
package app.ui;

import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.SortingRules;


import org.json.JSONArray;
import org.json.JSONObject;

public final class RuleDeleteListener implements DialogInterface.OnClickListener {
    public final MainActivity journal;
    public final JSONArray seeds;
    public final int focustime;
    public final String initialRaw;
    public final JSONObject tighten;

    public RuleDeleteListener(MainActivity activity, JSONArray rules, int index, String key, JSONObject config) {
        this.journal = activity;
        this.seeds = rules;
        this.focustime = index;
        this.initialRaw = key;
        this.tighten = config;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        JSONArray rules = this.seeds;
        int index = this.focustime;
        String key = this.initialRaw;
        JSONObject config = this.tighten;
        MainActivity activity = this.journal;
        try {
            rules.remove(index);
            activity.accountStore.saveRoutingRules(key, config);
            // Routing is rescheduled only after the save has succeeded.
            SortingRules.scheduleRouting(activity, key);
            activity.showRoutingRules(key);
        } catch (Exception error) {
            activity.showError(error);
        }
    }
}
