/*
 * Finishes a background task on the activity. It always unregisters the task's cancel token and
 * dismisses its progress dialog. Then, only if the task was not cancelled and the activity is
 * neither finishing nor destroyed, it either shows a message dialog for a nonzero mode or, for
 * mode 0, writes subject and location into the recipient fields, clears their pending flag and
 * refreshes the action button.
 */
package app.ui;

import android.app.ProgressDialog;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PendingTaskRunnable implements Runnable {
    public final MainActivity activity;
    public final CancelToken entry;
    public final ProgressDialog progress;
    public final AtomicBoolean cancelled;
    public final int mode;
    public final RecipientFields target;
    public final String subject;
    public final String location;
    public final MailMessage item;
    public final String extra;

    public PendingTaskRunnable(MainActivity mainActivity, CancelToken cancelToken, ProgressDialog progressDialog, AtomicBoolean atomicBoolean, int i, RecipientFields obj, String str, String str2, MailMessage str3, String str4) {
        this.activity = mainActivity;
        this.entry = cancelToken;
        this.progress = progressDialog;
        this.cancelled = atomicBoolean;
        this.mode = i;
        this.target = obj;
        this.subject = str;
        this.location = str2;
        this.item = str3;
        this.extra = str4;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        // Cleanup runs before the cancellation check, so a cancelled task or a closing activity
        // still drops the token and the dialog.
        mainActivity.activeTasks.remove(this.entry);
        this.progress.dismiss();
        if (!this.cancelled.get() && !mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
            int i = this.mode;
            String str = this.subject;
            // Any nonzero mode is passed on unchanged to showMessageDialog together with the
            // message, subject and extra string.
            if (i != 0 ) {
                mainActivity.showMessageDialog(this.item, i, str, this.extra);
                return;
            }
            RecipientFields fields = this.target;
            fields.subject = str;
            fields.location = this.location;
            fields.pending = false;
            mainActivity.refreshActionButton(fields);
        }
    }
}
