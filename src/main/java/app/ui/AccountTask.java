/*
 * Runnable carrying one of two jobs, chosen by which constructor built it and stored in mode. Mode
 * 0 gets text for a mail message, loading the message through AttachmentWriter first when needed.
 * It posts a SearchErrorTask with that text to the UI thread, or a UiTask with code 2 on any
 * failure. Mode 1 hands all its fields to MainActivity.translateText with a TextView target. Every
 * field is final, so each instance runs one fixed job.
 */
package app.ui;

import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.Collections;

public final class AccountTask implements Runnable {
    public final MainActivity activity;
    public final String host;
    public final String label;
    public final int mode;
    public final String path;
    public final String user;
    /**
     * Holds a MailMessage in mode 0 and a TextView in mode 1; run casts it according to mode, so a
     * mismatch throws ClassCastException.
     */
    public final Object target;
    public final boolean enabled;
    public final int count;

    /**
     * Builds the mode 1 job; host, user, path, label, count and enabled all pass unchanged to
     * translateText.
     */
    public AccountTask(MainActivity mainActivity, String host, String user, String path, String label, TextView textView, int count, boolean enabled) {
        this.mode = 1;
        this.activity = mainActivity;
        this.host = host;
        this.user = user;
        this.path = path;
        this.label = label;
        this.target = textView;
        this.count = count;
        this.enabled = enabled;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any mode other than 0 falls to the translateText branch.
        switch (this.mode) {
            case 0:
                MailMessage mailMessage = (MailMessage) this.target;
                String host = this.host;
                String user = this.user;
                String label = this.label;
                MainActivity mainActivity = this.activity;
                boolean enabled = this.enabled;
                int count = this.count;
                l1: {
                    String text;
                    try {
                        // When enabled is true the message is not loaded, and path is used as the
                        // text instead of the body.
                        if (!enabled) {
                            try {
                                // Only a message not yet loaded is fetched; a failed load leaves
                                // the block and ends in the failure post.
                                if (!AttachmentWriter.isLoaded(mailMessage)) {
                                    AttachmentWriter.loadMessages(host, user, Collections.singletonList(mailMessage), mainActivity.accountStore, new UnreadSearchCommand(3), false, new NoopCallback());
                                }
                            } catch (Exception unused) {
                                // Breaking out of l1 skips the success post and lands on the
                                // UiTask with code 2.
                                break l1;
                            }
                        }
                        if (enabled) {
                            text = this.path;
                        } else {
                            try {
                                text = mailMessage.body;
                            } catch (Exception unused2) {
                                break l1;
                            }
                        }
                        // count is passed to both the success task and the failure task.
                        mainActivity.runOnUiThread(new SearchErrorTask(mainActivity, count, text, label, 4));
                        return;
                    } catch (Exception unused3) {
                    }
                }
                // Reached from any caught failure above. With code 2, UiTask shows the
                // offline_failed toast only if count still equals mainActivity.cancelCount.
                mainActivity.runOnUiThread(new UiTask(mainActivity, count, 2));
                return;
            default:
                TextView textView = (TextView) this.target;
                this.activity.translateText(this.host, this.user, this.path, this.label, textView, this.count, this.enabled);
                return;
        }
    }

    /**
     * Builds the mode 0 job. Its argument order differs from the other constructor, so match
     * parameters by name.
     */
    public AccountTask(MainActivity mainActivity, boolean enabled, MailMessage mailMessage, String host, String user, String path, int count, String label) {
        this.mode = 0;
        this.activity = mainActivity;
        this.enabled = enabled;
        this.target = mailMessage;
        this.host = host;
        this.user = user;
        this.path = path;
        this.count = count;
        this.label = label;
    }
}
