/*
 * Moves a stored message job to a new time: it cancels the scheduled job, sets the new time on the
 * payload, swaps the stored job for a re-enqueued one and refreshes the pending list.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.MessageJob;

import java.util.function.LongConsumer;

import org.json.JSONObject;

public final class ScheduleSendConsumer implements LongConsumer {
    public final MainActivity activity;
    public final String messageId;
    public final JSONObject payload;

    public ScheduleSendConsumer(MainActivity activity, String messageId, JSONObject payload) {
        this.activity = activity;
        this.messageId = messageId;
        this.payload = payload;
    }

    @Override
    public final void accept(long when) {
        String messageId = this.messageId;
        JSONObject payload = this.payload;
        MainActivity mainActivity = this.activity;
        try {
            MessageJob.cancel(mainActivity, messageId);
            // The old state entry is dropped and when is overwritten, so the enqueued payload
            // carries only the new time.
            payload.remove("state");
            payload.put("when", when);
            mainActivity.accountStore.removeJob(messageId);
            // The account falls back to the activity's own email when the payload has none; the
            // last argument is true only for kind send.
            MessageJob.schedule(mainActivity, mainActivity.accountStore.enqueueJob(payload.optString("account", mainActivity.accountEmail), payload), when, "send".equals(payload.optString("kind")));
            mainActivity.showPendingJobs();
        } catch (Exception e) {
            mainActivity.showError(e);
        }
    }
}
