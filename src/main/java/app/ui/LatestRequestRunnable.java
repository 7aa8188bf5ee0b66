/*
 * Finishes a message refresh on the activity's side, but only while requestId still equals
 * lastUpdateTime, so a run for an older request does nothing. It dismisses and clears the progress
 * dialog, clears currentRequestKey, stops the rotation and restores the button. When query and
 * requestTime also match the activity's active request, it redraws the list from extraMessages and
 * shows an up-to-date toast.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

public final class LatestRequestRunnable implements Runnable {

    public final MainActivity activity;
    public final long requestId;
    public final View view;
    public final String query;
    public final long requestTime;

    public LatestRequestRunnable(MainActivity activity, long requestId, View view, String query, long requestTime) {
        this.activity = activity;
        this.requestId = requestId;
        this.view = view;
        this.query = query;
        this.requestTime = requestTime;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        long requestId = this.requestId;
        View view = this.view;
        String query = this.query;
        long requestTime = this.requestTime;
        // Results of a superseded request are ignored.
        if (requestId == activity.lastUpdateTime) {
            // Repeats the outer check, so the dialog is closed only for the current request and
            // only if one exists.
            if (requestId == activity.lastUpdateTime && activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }
            activity.currentRequestKey = "";
            activity.stopRotation();
            activity.restoreButtonState(view);
            // Both the request key and the sync time must still match; otherwise the button is
            // restored without redrawing or a toast.
            if (query.equals(activity.activeRequestKey) && requestTime == activity.lastSyncTime) {
                activity.refreshMessages(activity.extraMessages);
                Toast.makeText(activity, R.string.all_messages_are_up_to_date, Toast.LENGTH_LONG).show();
            }
        }
    }
}
