package app.ui;

import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.MessageJob;
import com.rallavia.gurumail.R;

import java.util.function.LongConsumer;

import org.json.JSONObject;

public final class ReminderSetter implements LongConsumer {
    public final MainActivity activity;
    public final MailMessage message;

    public ReminderSetter(MainActivity activity, MailMessage mailMessage) {
        this.activity = activity;
        this.message = mailMessage;
    }

    @Override
    public final void accept(long j) {
        MailMessage mailMessage = this.message;
        MainActivity activity = this.activity;
        activity.getClass();
        try {
            MessageJob.schedule(activity, activity.accountStore.enqueueJob(activity.accountEmail, new JSONObject().put("kind", "reminder").put("subject", mailMessage.subject).put("address", mailMessage.address).put("when", j)), j, false);
            Toast.makeText(activity, R.string.reminder_set, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            activity.showError(e);
        }
    }
}
