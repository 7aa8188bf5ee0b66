package app.ui;

import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.IdentityHashMap;
import java.util.List;

// A body load failed: the message views of the conversation still on screen say so.
public final class ShowErrorTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final int generation;
    public final Object first;
    public final Object second;

    public ShowErrorTask(MainActivity activity, int generation, Object first, Object second, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.generation = generation;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        if (activity.loadGeneration != generation) return;
        for (Object message : (List) first) {
            TextView body = (TextView) ((IdentityHashMap) second).get(message);
            if (body != null && !AttachmentWriter.hasLoadedBody((MailMessage) message)) body.setText(R.string.mail_refresh_failed);
        }
    }
}
