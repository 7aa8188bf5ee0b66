/*
 * Message callback with two modes, each posting a MailTask2 to the UI thread. Mode 0 looks up the
 * delivered message's label by object identity. It posts only if a label exists and the activity's
 * loadGeneration still equals the generation captured at construction, so results from an older
 * load are dropped. Mode 1 always posts, passing the captured generation, the status, retry and
 * date views, and the stored message.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.IdentityHashMap;

public final class ViewUpdateCallback implements MessageCallback {
    public final int mode;
    public final MainActivity activity;
    public final Object reference;
    public final int generation;
    public final Object view;
    public final Object dateView;
    public final Object item;

    @Override
    public final void onMessage(MailMessage message) {
        switch (mode) {
            case 0:
                MainActivity activity = this.activity;
                IdentityHashMap views = (IdentityHashMap) this.reference;
                int task = this.generation;
                IdentityHashMap users = (IdentityHashMap) this.view;
                IdentityHashMap members = (IdentityHashMap) this.dateView;
                IdentityHashMap unblocked = (IdentityHashMap) this.item;
                // IdentityHashMap matches only the exact message object, so an equal but separate
                // copy finds no label and is ignored.
                TextView label = (TextView) views.get(message);
                // If a newer load has raised loadGeneration since this callback was built, the
                // update is silently skipped.
                if (activity.loadGeneration == task && label != null) {
                    activity.runOnUiThread(new MailTask2(activity, label, users, message, members, unblocked, task));
                    return;
                }
                return;
            default:
                MainActivity activity2 = this.activity;
                int guard = this.generation;
                TextView status = (TextView) this.reference;
                LinearLayout retry = (LinearLayout) this.view;
                TextView date = (TextView) this.dateView;
                MailMessage exportItem = (MailMessage) this.item;
                // Unlike mode 0, nothing is checked before posting; guard is handed on to
                // MailTask2 unchanged.
                activity2.runOnUiThread(new MailTask2(activity2, guard, status, message, retry, date, exportItem));
        }
    }

    /**
     * Mode 0: the first map becomes the label lookup, and expanded is the generation compared
     * against loadGeneration.
     */
    public ViewUpdateCallback(MainActivity mainActivity, IdentityHashMap users, int expanded, IdentityHashMap members, IdentityHashMap unblocked, IdentityHashMap labels) {
        this.mode = 0; this.activity = mainActivity;
        this.reference = users; this.generation = expanded;
        this.view = members; this.dateView = unblocked;
        this.item = labels;
    }

    /**
     * Mode 1: popup becomes the generation passed on as guard, and date2 is the message handed to
     * MailTask2.
     */
    public ViewUpdateCallback(int popup, LinearLayout image, TextView date, TextView visibleText, MainActivity mainActivity, MailMessage date2) {
        this.mode = 1; this.activity = mainActivity;
        this.generation = popup; this.reference = date;
        this.view = image; this.dateView = visibleText;
        this.item = date2;
    }
}
