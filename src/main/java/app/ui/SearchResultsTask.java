/*
 * Merges the results of a finished search into the message lists on the UI thread. It returns at
 * once unless its request id is the activity's latest. Otherwise it dismisses the progress dialog,
 * clears the request key and stops the rotation. If the account or generation has changed, it only
 * restores the anchor button. If not, it replaces the entries for the search key with the results,
 * sorts them, updates the unified list in that mode, and refreshes the display.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;

// delegate: Runnable
public final class SearchResultsTask implements Runnable {
    public final String accountName;
    public final MainActivity activity;
    public final View anchorView;
    public final String folderPath;
    public final String key;
    public final ArrayList results;
    public final long generation, requestId;

    public SearchResultsTask(MainActivity activity, long requestId, String accountName, long generation,
                      View anchorView, String key, ArrayList results, String folderPath) {
        this.activity = activity;
        this.requestId = requestId;
        this.accountName = accountName;
        this.generation = generation;
        this.anchorView = anchorView;
        this.key = key;
        this.results = results;
        this.folderPath = folderPath;
    }

    @Override
    public final void run() {
        MainActivity a = activity; long rid = requestId; String account = accountName; long gen = generation;
        View anchor = anchorView; String key = this.key; ArrayList<MailMessage> found = this.results; String folder = folderPath;
            if (rid != a.lastUpdateTime) { return; }
            if (rid == a.lastUpdateTime) {
                Dialog progress = a.progressDialog;
                if (progress != null) { progress.dismiss(); a.progressDialog = null; }
            }
            a.currentRequestKey = "";
            a.stopRotation();
            // Risultato obsoleto: niente merge sulla lista corrente.
            if (!account.equals(a.activeRequestKey) || gen != a.lastSyncTime) {
                a.restoreButtonState(anchor); return;
            }
            // Entries for this key are removed before the results are added, so repeating a search
            // does not duplicate them.
            a.visibleMessages.removeIf(new KeyPredicate(key, 3));
            a.visibleMessages.addAll(found);
            a.visibleMessages.sort(new SortComparator(10));
            if (a.unifiedMode) {
                // In unified mode each result is also wrapped with its folder and mapped to it, so
                // later actions can find the account a message belongs to.
                a.allMessages.removeIf(new RefPredicate(a, folder, key, 0));
                for (MailMessage m : found) {
                    a.allMessages.add(new MessageRef(m, folder));
                    a.accountByMessage.put(m, folder);
                }
                a.allMessages.sort(new SortComparator(11));
            }
            a.dirtyViews.clear();
            a.dirty = false;
            // An empty result still rebuilds the list, because the key's old entries were removed
            // above.
            if (found.isEmpty()) {
                Toast.makeText(a, R.string.no_results, Toast.LENGTH_SHORT).show();
                if (a.unifiedMode) { a.rebuildUnifiedList(); } else { a.rebuildMailList(); }
            } else {
                a.refreshMessages(found);
            }
            Toast.makeText(a, R.string.search_done, Toast.LENGTH_SHORT).show();
    }
}
