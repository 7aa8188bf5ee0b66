/*
 * Carries the arguments for one of three deferred jobs on the main activity; the constructor that
 * is called decides the job and stores it in the mode field. Mode 0 fetches a single message and
 * passes the result to a view-update callback, and if the fetch throws it posts an error task to
 * the UI thread. Modes 1 and 2 bind a message preview into views and then run the supplied
 * completion task inline. Mode 1 looks the views up per message in identity maps, while mode 2
 * receives them directly.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.Collections;
import java.util.IdentityHashMap;

public final class DeferredAction implements Runnable {
    public final MainActivity activity;
    public final TextView textView;
    /**
     * The untyped fields layoutA, layoutB, labelView and extra hold a different kind of object in
     * each mode, and run casts them by mode, so the constructors and run must stay in step.
     */
    public final Object layoutA;
    public final Object layoutB;
    public final Object labelView;
    public final MailMessage key;
    public final int position;
    public final Object extra;
    public final int mode;

    public DeferredAction(MainActivity mainActivity, String hex, String path, MailMessage completedKey, int token, TextView previewText, LinearLayout badgeHolder, TextView previewDate) {
        this.mode = 0;
        this.activity = mainActivity;
        this.layoutB = hex;
        this.extra = path;
        this.key = completedKey;
        this.position = token;
        this.textView = previewText;
        this.layoutA = badgeHolder;
        this.labelView = previewDate;
    }

    public DeferredAction(MainActivity mainActivity, TextView previewText, IdentityHashMap badgeViews, MailMessage key, IdentityHashMap dateViews, IdentityHashMap folderViews, int token, SearchErrorTask done) {
        this.mode = 1;
        this.activity = mainActivity;
        this.textView = previewText;
        this.layoutB = badgeViews;
        this.key = key;
        this.extra = dateViews;
        this.labelView = folderViews;
        this.position = token;
        this.layoutA = done;
    }

    public DeferredAction(MainActivity mainActivity, TextView previewText, LinearLayout badgeHolder, LinearLayout folderBadgeHolder, TextView previewDate, MailMessage completedKey, int token, SearchErrorTask done) {
        this.mode = 2;
        this.activity = mainActivity;
        this.textView = previewText;
        this.layoutA = badgeHolder;
        this.layoutB = folderBadgeHolder;
        this.labelView = previewDate;
        this.key = completedKey;
        this.position = token;
        this.extra = done;
    }

    @Override
    public final void run() {
        // Mode 0 passes fetchMessages a one-element list. Mode 1 looks views up by the identity of
        // the message object, so a lookup finds an entry only if this exact instance was used as
        // the map key.
        switch (this.mode) {
            case 0: {
                try {
                    AttachmentWriter.fetchMessages((String)this.layoutB, (String)this.extra, Collections.singletonList(this.key),
                            this.activity.accountStore, new ViewUpdateCallback(this.position, (LinearLayout)this.layoutA, this.textView, (TextView)this.labelView,
                                    this.activity, this.key), false, new NoopCallback());
                } catch (Exception e) {
                    // Any exception from the fetch is turned into an error task with code 3, which
                    // runs on the UI thread.
                    this.activity.runOnUiThread(new SearchErrorTask(this.activity, this.position, this.textView, (TextView)this.labelView, 3));
                }
                return;
            }
            case 1: {
                this.activity.bindMessagePreview(this.textView, (LinearLayout)((IdentityHashMap)this.layoutB).get(this.key),
                        (LinearLayout)((IdentityHashMap)this.extra).get(this.key), (TextView)((IdentityHashMap)this.labelView).get(this.key),
                        this.key, this.position);
                ((SearchErrorTask)this.layoutA).run();
                return;
            }
        }
        // Only mode 2 reaches this point, because cases 0 and 1 return. The completion task runs
        // after the preview has been bound.
        this.activity.bindMessagePreview(this.textView, (LinearLayout)this.layoutA, (LinearLayout)this.layoutB, (TextView)this.labelView,
                this.key, this.position);
        ((SearchErrorTask)this.extra).run();
    }
}
