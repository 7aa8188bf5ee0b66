/*
 * Menu click listener whose kind selects an action on the activity's selected messages: run a
 * background operation on them, move them to INBOX or SPAM through applyActionToSelection, or
 * leave selection mode. Every branch returns true, marking the click as handled.
 */
package app.ui;

import android.view.MenuItem;
import android.widget.Toast;

import app.mail.worker.AccountsCallback;
import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;
import mail.work.ActionRunnable;

import java.util.ArrayList;

public final class MenuActionListener
        implements MenuItem.OnMenuItemClickListener {

    public final int kind;
    public final MainActivity activity;

    public MenuActionListener(
            final MainActivity activity,
            final int kind) {

        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (kind) {
            case 0: {
                final MainActivity activity = this.activity;

                // A copy, so the operation works on the selection as it was at the click even if
                // selectedMessages changes later; with nothing selected only a short toast
                // appears.
                ArrayList selected = new ArrayList<>(activity.selectedMessages);
                if (selected.isEmpty()) {
                    Toast.makeText(activity, activity.getString(R.string.select_email_first), Toast.LENGTH_SHORT).show();
                } else {
                    // The task and the follow-up runnable share the same copied list, and the two
                    // trailing arguments are null.
                    activity.runMailOperation(
                            new AccountsCallback(activity, 5, selected),
                            new ActionRunnable(activity, 14, selected),
                            null,
                            null);
                }
                return true;
            }
            case 1: {
                final MainActivity activity = this.activity;

                activity.applyActionToSelection("INBOX");
                return true;
            }
            case 2: {
                final MainActivity activity = this.activity;

                activity.applyActionToSelection("SPAM");
                return true;
            }
            default: {
                final MainActivity activity = this.activity;

                // Leaving selection mode empties both selectedMessages and seenIds before the list
                // is refreshed.
                activity.selectionMode = false;
                activity.selectedMessages.clear();
                activity.seenIds.clear();
                activity.refreshList();
                return true;
            }
        }
    }
}
