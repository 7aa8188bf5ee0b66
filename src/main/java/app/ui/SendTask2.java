package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

public final class SendTask2 implements Runnable {
    public final MainActivity activity;
    public final String accountKey;
    public final long jobId;
    public final String recipient;
    public final String subject;
    public final ArrayList messages;
    public final IdentityHashMap sentCallbacks;
    public final int requestId;
    public final IdentityHashMap skippedMap;
    public final IdentityHashMap failedMap;
    public final IdentityHashMap retryMap;
    public final RefreshTask options;
    public final ArrayList recipients;

    public SendTask2(MainActivity activity, String str, long j2, String str2, String str3, ArrayList arrayList, IdentityHashMap identityHashMap, int actionMode, IdentityHashMap identityHashMap2, IdentityHashMap identityHashMap3, IdentityHashMap identityHashMap4, RefreshTask options, ArrayList arrayList2) {
        this.activity = activity;
        this.accountKey = str;
        this.jobId = j2;
        this.recipient = str2;
        this.subject = str3;
        this.messages = arrayList;
        this.sentCallbacks = identityHashMap;
        this.requestId = actionMode;
        this.skippedMap = identityHashMap2;
        this.failedMap = identityHashMap3;
        this.retryMap = identityHashMap4;
        this.options = options;
        this.recipients = arrayList2;
    }

    @Override
    public final void run() {
        String recipient = this.recipient;
        String subject = this.subject;
        ArrayList messages = this.messages;
        IdentityHashMap identityHashMap = this.sentCallbacks;
        int i = this.requestId;
        IdentityHashMap identityHashMap2 = this.skippedMap;
        IdentityHashMap identityHashMap3 = this.failedMap;
        IdentityHashMap identityHashMap4 = this.retryMap;
        RefreshTask options = this.options;
        java.util.concurrent.ExecutorService executorService = MainActivity.backgroundExecutor3;
        MainActivity activity = this.activity;
        activity.getClass();
        ActivityMatchCondition activityMatchCondition = new ActivityMatchCondition(activity, this.accountKey, this.jobId, 0);
        String str = subject;
        try {
            MailSender.send(recipient, str, messages, activity.accountManager, new LanguageDetectCallback(activity, identityHashMap, i, identityHashMap2, identityHashMap3, identityHashMap4, options), false, activityMatchCondition);
        } catch (Exception unused) {
            if (activity.activeDownloads == i) {
                activity.runOnUiThread(new ShowErrorTask(activity, i, messages, identityHashMap, 1));
            }
        }
        Iterator it = this.recipients.iterator();
        while (it.hasNext()) {
            MailMessage recipient2 = (MailMessage) it.next();
            if (messages.contains(recipient2)) {
                continue;
            }
            if (MailSender.isPending(recipient2) && !recipient2.q) {
                continue;
            }
            if (activityMatchCondition.getAsBoolean()) {
                try {
                    MailSender.send(recipient, str, Collections.singletonList(recipient2), activity.accountManager, new ResultCallback(activity, identityHashMap, i, identityHashMap2, identityHashMap3, identityHashMap4), true, activityMatchCondition);
                } catch (Exception unused2) {
                    List failed = Collections.singletonList(recipient2);
                    if (activity.activeDownloads == i) {
                        activity.runOnUiThread(new ShowErrorTask(activity, i, failed, identityHashMap, 1));
                    }
                }
            }
        }
    }
}
