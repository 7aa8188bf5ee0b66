/*
 * Fetches a message thread in the background, then publishes it or reports a stale or failed load
 * on the UI thread. The task compares its requestId and token with the activity's lastUpdateTime
 * and currentRequestKey. Only if both still match does it store the messages in the account
 * manager and the body cache and post SearchResultsTask. Any exception sends LatestRequestRunnable
 * to the UI thread instead. That includes the CancellationException thrown for a superseded
 * request.
 */
package app.ui;

import android.view.View;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;

public final class ThreadLoadTask implements Runnable {
    public final MainActivity activity;
    public final String account;
    public final String protocol;
    public final String server;
    public final String secret;
    public final long requestId;
    public final String token;
    public final String threadId;
    public final String cacheKey;
    public final long timestamp;
    public final View view;

    public ThreadLoadTask(MainActivity activity, String account, String protocol, String server, String secret, long requestId, String token, String threadId, String cacheKey, long timestamp, View view) {
        this.activity = activity;
        this.account = account;
        this.protocol = protocol;
        this.server = server;
        this.secret = secret;
        this.requestId = requestId;
        this.token = token;
        this.threadId = threadId;
        this.cacheKey = cacheKey;
        this.timestamp = timestamp;
        this.view = view;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        String account = this.account;
        String protocol = this.protocol;
        String server = this.server;
        String secret = this.secret;
        long requestId = this.requestId;
        String token = this.token;
        String threadId = this.threadId;
        String cacheKey = this.cacheKey;
        long timestamp = this.timestamp;
        View view = this.view;
        ExecutorService executor = MainActivity.backgroundExecutor3;
        try {
            // The ActivityMatchCondition passed to the fetch is built from the same requestId and
            // token that are checked after it returns.
            ArrayList messages = MailSender.fetchThread(account, protocol, server, secret, mainActivity.accountManager, new ActivityMatchCondition(mainActivity, requestId, token));
            // A newer request has replaced this one; its result is dropped
            if (requestId != mainActivity.lastUpdateTime || !token.equals(mainActivity.currentRequestKey)) {
                // Throwing sends a superseded result down the same catch path as a failed fetch,
                // so nothing is stored or cached.
                throw new CancellationException();
            }
            // Storing happens only after the check above, so a superseded fetch never overwrites
            // the saved thread or the cache entry under cacheKey.
            mainActivity.accountManager.storeMessageList(account, "thread", threadId, messages);
            mainActivity.bodyCache.put(cacheKey, messages);
            mainActivity.runOnUiThread(new SearchResultsTask(mainActivity, requestId, token, timestamp, view, server, messages, account));
        } catch (Exception ignored) {
            mainActivity.runOnUiThread(new LatestRequestRunnable(mainActivity, requestId, view, token, timestamp));
        }
    }
}
