package app.ui;

import android.app.ProgressDialog;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MessageOpenTask implements java.lang.Runnable {
    public final AiClient active;
    public final MailMessage message;
    public final MainActivity activity;
    public final String account;
    public final ProgressDialog progress;
    public final AtomicBoolean cancelled;
    public final String folder;
    public final String uid;


    public MessageOpenTask(MainActivity activity, AiClient taskHandle, ProgressDialog progressDialog, AtomicBoolean atomicBoolean, String str, String str2, MailMessage email, String str3) {
        this.activity = activity;
        this.active = taskHandle;
        this.progress = progressDialog;
        this.cancelled = atomicBoolean;
        this.account = str;
        this.folder = str2;
        this.message = email;
        this.uid = str3;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        activity.activeTasks.remove(this.active);
        this.progress.dismiss();
        // Only show the message if the user is still looking at the same account and folder
        if (!this.cancelled.get() && !activity.isFinishing() && !activity.isDestroyed() && this.account.equalsIgnoreCase(activity.accountEmail) && this.folder.equalsIgnoreCase(activity.activeAccountKey)) {
            activity.showAiResult(this.message, 2, this.uid, this.account);
        }
    }
}
