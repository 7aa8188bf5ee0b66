/*
 * Loads one message in the background when a conversation bubble is tapped. A click starts a
 * thread, and that thread calls run, which fetches just this message through AttachmentWriter. The
 * dispatcher it receives carries the request id and the views to fill. A matcher carrying the
 * query and start time is also passed along. A failed fetch changes the status view only while the
 * activity's load generation still matches the request id.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.Collections;

public final class MailLoadTask implements Runnable, View.OnClickListener {
    public final MainActivity activity;
    public final String accountName;
    public final String folderName;
    public final MailMessage mailRef;
    public final int requestId;
    public final TextView statusView;
    public final LinearLayout contentContainer;
    public final LinearLayout headerContainer;
    public final TextView countView;
    public final SearchErrorTask listener;
    public final String query;
    public final long startTime;

    /**
     * The constructor only captures state; nothing is fetched until a click.
     */
    public MailLoadTask(int requestId, long startTime, LinearLayout contentContainer,
            LinearLayout headerContainer, TextView statusView, TextView countView,
            MainActivity activity, String accountName, String folderName, String query,
            MailMessage mailRef, SearchErrorTask listener) {
        this.activity = activity;
        this.accountName = accountName;
        this.folderName = folderName;
        this.mailRef = mailRef;
        this.requestId = requestId;
        this.statusView = statusView;
        this.contentContainer = contentContainer;
        this.headerContainer = headerContainer;
        this.countView = countView;
        this.listener = listener;
        this.query = query;
        this.startTime = startTime;
    }

    // Tap on a conversation bubble's body: load the message (the body, attachments and HTML part) in the background.
    @Override
    public final void onClick(View view) {
        // Each click starts a new thread, so repeated taps start parallel fetches of the same
        // message.
        new Thread(this, "GuruMail-message-load").start();
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        String accountName = this.accountName;
        String folderName = this.folderName;
        MailMessage mailRef = this.mailRef;
        int requestId = this.requestId;
        TextView statusView = this.statusView;
        LinearLayout contentContainer = this.contentContainer;
        LinearLayout headerContainer = this.headerContainer;
        TextView countView = this.countView;
        SearchErrorTask listener = this.listener;
        String query = this.query;
        long foregroundSeq = this.startTime;
        try {
            // Only this one message is fetched (singletonList), on the background thread. The
            // results go to the dispatcher rather than being returned.
            AttachmentWriter.fetchMessages(accountName,
                    folderName, Collections.singletonList(mailRef),
                    activity.accountStore,
                    new TranslationDispatcher(activity, requestId, statusView,
                            contentContainer, headerContainer, countView,
                            listener), false,
                    new ChatKeyMatcher(activity, query, foregroundSeq, 1));
        } catch (Exception e) {
            // Failures are shown only if no newer load has started. The update is posted with
            // runOnUiThread because run executes off the main thread. Any Exception is swallowed
            // here.
            if (activity.loadGeneration == requestId) {
                activity.runOnUiThread(new TextViewUpdater(statusView, 0));
            }
        }
    }
}
