/*
 * Receives the time chosen in the date picker, queues a job for one message through the account
 * store and schedules it with MessageJob for that time. Mode 0 stores a reminder with subject,
 * address and time. Mode 1 stores a snooze that also records folder, uid and uidValidity. Any
 * failure while building or queuing the job is reported through showError.
 */
package app.ui;

import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.MessageJob;
import com.rallavia.gurumail.R;

import java.util.function.LongConsumer;

import org.json.JSONObject;

public final class ReminderTimeListener implements LongConsumer {
    public final int mode;

    public final MainActivity activity;

    public final MailMessage mail;

    public ReminderTimeListener(MainActivity activity, MailMessage mail, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.mail = mail;
    }

    @Override
    public final void accept(long when) {
        int mode = this.mode;
        MailMessage mail = this.mail;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                try {
                    // MessageJob.schedule receives what enqueueJob returns, not the JSON itself,
                    // along with the same time.
                    MessageJob.schedule(activity, activity.accountStore.enqueueJob(activity.accountEmail, new JSONObject().put("kind", "reminder").put("subject", mail.subject).put("address", mail.address).put("when", when)), when, false);
                    Toast.makeText(activity, R.string.tool_saved, Toast.LENGTH_LONG).show();
                    return;
                } catch (Exception e) {
                    activity.showError(e);
                    return;
                }
            default:
                try {
                    MessageJob.schedule(activity, activity.accountStore.enqueueJob(activity.accountEmail, new JSONObject().put("kind", "snooze").put("subject", mail.subject).put("address", mail.address).put("folder", mail.folder).put("uid", mail.uid).put("uidValidity", mail.uidValidity).put("when", when)), when, false);
                    Toast.makeText(activity, R.string.tool_saved, Toast.LENGTH_LONG).show();
                    // Only the snooze path refreshes the message list.
                    activity.refreshList();
                    return;
                } catch (Exception e) {
                    activity.showError(e);
                    return;
                }
        }
    }
}
