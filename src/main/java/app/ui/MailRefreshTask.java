/*
 * Applies the results of a mail refresh. It acts only if it is still the latest refresh (requestId
 * equal to lastRefreshTime). In that case it dismisses the loading dialog and stops the spinner.
 * If the query and foreground sequence on screen have not changed since the refresh started, it
 * replaces the account's entries in messageList with the new items and re-sorts them. In
 * multi-account mode it also updates pendingItems and the message-to-account map. Then it resets
 * expansion and selection, and renders the result. Otherwise it only re-enables the captured view.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;

public final class MailRefreshTask implements Runnable {
    public final MainActivity activity;
    /**
     * Compared with activity.lastRefreshTime, so only the most recent refresh may apply its
     * results.
     */
    public final long requestId;
    public final String query;
    public final long startTime;
    public final View view;
    public final String account;
    public final ArrayList items;
    public final String folder;

    public MailRefreshTask(MainActivity activity, long requestId, String query,
            long startTime, View view, String account, ArrayList items, String folder) {
        this.activity = activity;
        this.requestId = requestId;
        this.query = query;
        this.startTime = startTime;
        this.view = view;
        this.account = account;
        this.items = items;
        this.folder = folder;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        long requestId = this.requestId;
        String query = this.query;
        long startTime = this.startTime;
        View view = this.view;
        String account = this.account;
        ArrayList items = this.items;
        String folder = this.folder;
        // A stale task, one overtaken by a newer refresh, does nothing at all, not even stopping
        // the spinner.
        if (requestId == activity.lastRefreshTime) {
            if (requestId == activity.lastRefreshTime
                    && activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
                activity.loadingDialog = null;
            }
            activity.pendingFolder = "";
            activity.stopSpinner();
            // Results are merged only while the screen still shows the same query and foreground
            // sequence. Otherwise the items are dropped and the view is re-enabled.
            if ((query.equals(activity.currentStatusText))
                    && (startTime == activity.foregroundSeq)) {
                // Entries picked by the filter for this account are removed before the new items
                // are added, so a repeated refresh replaces the entries rather than duplicating
                // them.
                activity.messageList.removeIf(new MessageFilter(account, 3));
                activity.messageList.addAll(items);
                activity.messageList.sort(new MailComparator(10));
                if ((activity.multiAccountMode)) {
                    activity.pendingItems.removeIf(
                            new MessageMatchPredicate(activity, folder, account, 0));
                    // Each new message is also mapped to folder in messageAccounts, the map that
                    // other code reads to find a message's account.
                    for (Object item : items) {
                        MailMessage m = (MailMessage) item;
                        activity.pendingItems.add(new AccountMessage(folder, m));
                        activity.messageAccounts.put(m, folder);
                    }
                    activity.pendingItems.sort(new MailComparator(11));
                }
                // Expansion keys and selection mode are reset because the list contents were just
                // replaced.
                activity.expandedKeys.clear();
                activity.selectionMode2 = false;
                // An empty result shows its own toast before the finished toast below, so the user
                // sees two toasts.
                if (items.isEmpty()) {
                    Toast.makeText(activity, R.string.thread_refresh_empty,
                            Toast.LENGTH_SHORT).show();
                    if (activity.multiAccountMode) activity.reloadFolderMessages();
                    else activity.renderMailboxList();
                } else {
                    activity.submitMessages(items);
                }
                Toast.makeText(activity, R.string.mail_refresh_finished,
                        Toast.LENGTH_SHORT).show();
            } else {
                activity.setViewsEnabled(view);
            }
        }
    }
}
