/*
 * Applies the outcome of a background mail action on the UI thread, with the action code choosing
 * the branch. Code 0 clears the stored account email and shows a done or failed toast. On success
 * it applies the pending refresh. On failure it restarts the activity, or, when the first list in
 * the payload is not empty, asks the user whether to keep or discard those local entries. Any
 * other code moves the payload keys out of or back into the activity's pending key set, then posts
 * a scroll update.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

// delegate: Runnable
public final class ActionResultTask implements Runnable {
    public final int action;
    public final MainActivity activity;
    /**
     * For code 0 the payload must be a List array whose element 0 holds the failed items; for any
     * other code it must be a HashSet, or the cast fails.
     */
    public final Object payload; // List[] oppure HashSet
    public final boolean success;

    public ActionResultTask(MainActivity activity, boolean success, Object payload, int action) {
        this.action = action;
        this.activity = activity;
        this.success = success;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                activity.accountEmail = null;
                final boolean success = this.success;
                Toast.makeText(activity, success ? R.string.action_offline_done
                                                 : R.string.action_failed, Toast.LENGTH_LONG).show();
                if (!success) {
                    List[] groups = (List[]) payload;
                    List failed = groups[0];
                    // With no failed items there is nothing to ask, so the activity restarts at
                    // once.
                    if (failed.isEmpty()) {
                        activity.restartActivity();
                    } else {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.dlg_action_conflict_title)
                                .setMessage(activity.getString(
                                        R.string.dlg_action_conflict_message, failed.size()))
                                .setNegativeButton(R.string.cancel, new ActivityDialogListener(activity, 11))
                                .setNeutralButton(R.string.discard_local, new ListChoiceListener(activity, failed, 0))
                                .setPositiveButton(R.string.keep_local, new ListChoiceListener(activity, failed, 1))
                                .setOnCancelListener(new ActivityCancelListener(activity, 5))
                                .show();
                    }
                } else {
                    activity.applyPendingRefresh();
                }
                break;
            }
            default: {
                Set pending = activity.pendingKeys;
                HashSet done = (HashSet) payload;
                if (success) {
                    // Success drops the finished keys from the pending set; failure puts them
                    // back, and adding keys already present changes nothing.
                    pending.removeAll(done);
                } else {
                    pending.addAll(done);
                }
                activity.postScrollUpdate();
                break;
            }
        }
    }
}
