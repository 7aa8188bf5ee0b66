/*
 * Handles a dialog button by removing one entry at a fixed position from a JSON array, then saving
 * the rules object for the key, rescheduling routing for that key and redrawing the rules screen.
 * Any exception in these steps is shown through the activity's error display instead.
 */
package app.ui;

import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.SortingRules;


import org.json.JSONArray;
import org.json.JSONObject;

public final class DeleteEntryClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final JSONArray entries;
    public final int position;
    public final String key;
    public final JSONObject entry;

    public DeleteEntryClickListener(MainActivity mainActivity, JSONArray jSONArray, int i, String str, JSONObject jSONObject) {
        this.activity = mainActivity;
        this.entries = jSONArray;
        this.position = i;
        this.key = str;
        this.entry = jSONObject;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        JSONArray jSONArray = this.entries;
        int i2 = this.position;
        String str = this.key;
        JSONObject jSONObject = this.entry;
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        try {
            // The removal changes the array in memory before anything is saved, so a failure in a
            // later step leaves the entry already gone from the array. The stored position is only
            // correct against the array as it was when the listener was built.
            jSONArray.remove(i2);
            mainActivity.accountStore.saveRoutingRules(str, jSONObject);
            SortingRules.scheduleRouting(mainActivity, str);
            mainActivity.showRoutingRules(str);
        } catch (Exception e) {
            mainActivity.showError(e);
        }
    }
}
