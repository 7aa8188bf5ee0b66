/*
 * Turns the open draft into a scheduled send when a time is picked. The draft JSON is tagged kind
 * send with that time, and its HTML is wrapped in the chosen background colors. It is then queued
 * as a job for the current account and handed to MessageJob.schedule under the returned id.
 */
package app.ui;

import com.rallavia.gurumail.R;

public final class ScheduleSendListener implements java.util.function.LongConsumer {
    public final com.rallavia.gurumail.MainActivity activity;

    public ScheduleSendListener(com.rallavia.gurumail.MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(long when) {
        com.rallavia.gurumail.MainActivity activity = this.activity;
        java.util.concurrent.ExecutorService backgroundExecutor3 = com.rallavia.gurumail.MainActivity.backgroundExecutor3;
        try {
            org.json.JSONObject draft = activity.composeDraftJson().put("kind", "send").put("when", when);
            String html = draft.optString("html", "");
            draft.put("html", app.ui.HtmlStyles.wrapWithBackground(
                    activity.bgColorSelected,
                    com.rallavia.gurumail.MainActivity.contrastingTextColor(activity.bgColorSelected),
                    html));
            String id = activity.accountStore.enqueueJob(activity.accountEmail, draft);
            com.rallavia.gurumail.MessageJob.schedule(activity, id, when, true);
            activity.draftActive = false;
            // The local draft is deleted and the list redrawn only after scheduling returns; any
            // exception along the way goes to showError instead.
            activity.accountStore.deleteDraft(activity.detailsKey);
            android.widget.Toast.makeText(activity, R.string.tool_schedule_note,
                    android.widget.Toast.LENGTH_LONG).show();
            activity.renderMailboxList();
        } catch (Exception exception) {
            activity.showError(exception);
        }
    }
}
