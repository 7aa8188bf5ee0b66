/*
 * Background job that loads one folder's messages for an account and hands the result to the UI
 * thread. It fetches with a ChatKeyMatcher tied to generation and tag. It then checks that
 * generation still equals the activity's lastRefreshTime and that tag still equals pendingFolder.
 * Only then does it cache the list in the account store and in messagesByFolder and post
 * MailRefreshTask. Any failure, including a stale result, posts RefreshFailureHandler instead.
 */
package app.ui;

import android.view.View;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

public final class MessageLoadTask implements Runnable {
    public final String tag;
    public final MainActivity activity;
    public final String account;
    public final String user;
    public final String host;
    /**
     * Copy of lastRefreshTime taken when the job was scheduled; compared after the fetch to detect
     * a newer refresh.
     */
    public final long generation;
    public final String folder;
    public final String folderName;
    public final long timestamp;
    public final String cacheKey;
    public final View view;

    public MessageLoadTask(MainActivity activity, String account, String user, String host, String folder, long generation, String tag, String folderName, String cacheKey, long timestamp, View view) {
        this.activity = activity;
        this.account = account;
        this.user = user;
        this.host = host;
        this.folder = folder;
        this.generation = generation;
        this.tag = tag;
        this.folderName = folderName;
        this.cacheKey = cacheKey;
        this.timestamp = timestamp;
        this.view = view;
    }

    @Override
    public void run() {
        MainActivity mainActivity = this.activity;
        String account = this.account;
        String user = this.user;
        String host = this.host;
        String folder = this.folder;
        long generation = this.generation;
        String tag = this.tag;
        String folderName = this.folderName;
        String cacheKey = this.cacheKey;
        long timestamp = this.timestamp;
        View view = this.view;
        try {
            ArrayList<MailMessage> list = AttachmentWriter.fetchFolderMessages(account, user, host, folder, mainActivity.accountStore, new ChatKeyMatcher(mainActivity, generation, tag));
            // A newer refresh has started meanwhile; drop this result.
            if (generation != mainActivity.lastRefreshTime || !tag.equals(mainActivity.pendingFolder)) {
                // Thrown so a stale result takes the same path as a fetch error, with nothing
                // written to either cache.
                throw new CancellationException();
            }
            mainActivity.accountStore.putCachedList(account, "thread", folderName, list);
            mainActivity.messagesByFolder.put(cacheKey, list);
            Runnable mailRefreshTask = new MailRefreshTask(mainActivity, generation, tag, timestamp, view, host, list, account);
            mainActivity.runOnUiThread(mailRefreshTask);
        } catch (Exception err) {
            // The failure handler gets the same generation, view, tag and timestamp as the success
            // path.
            mainActivity.runOnUiThread(new RefreshFailureHandler(mainActivity, generation, view, tag, timestamp));
        }
    }

}
