/*
 * Makes sure a message body is present, then reports back on the UI thread for a list position. If
 * neither the flag nor MailSender.isBodyLoaded shows a body, it fetches this single message with
 * the given credentials. It then posts an ErrorShower carrying the body, or an IndexUpdateTask if
 * anything in the try block threw.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.Collections;
import java.util.concurrent.ExecutorService;

public final class MessageUpdateTask implements Runnable {

    public final MainActivity activity;
    public final boolean bodyLoaded;
    public final MailMessage message;
    public final String user;
    public final String password;
    public final String loadedBody;
    public final int position;
    public final String detail;

    public MessageUpdateTask(MainActivity mainActivity, boolean bodyLoaded, MailMessage mailMessage, String user, String password, String loadedBody, int position, String detail) {
        this.activity = mainActivity;
        this.bodyLoaded = bodyLoaded;
        this.message = mailMessage;
        this.user = user;
        this.password = password;
        this.loadedBody = loadedBody;
        this.position = position;
        this.detail = detail;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String detail = this.detail;
        ExecutorService executorService = MainActivity.backgroundExecutor3;
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        String password = this.password;
        try {
            // The fetch is skipped when the caller already passed a loaded body or the message
            // already has one.
            if (!this.bodyLoaded && !MailSender.isBodyLoaded(this.message)) {
                MailSender.fetchBodies(this.user, password, Collections.singletonList(this.message), mainActivity.accountManager, new GmailUnreadSearch(3), false, new AlwaysTrueSupplier());
            }
            // When bodyLoaded is set, the caller's loadedBody is passed. Otherwise message.body is
            // read after the fetch call.
            mainActivity.runOnUiThread(new ErrorShower(mainActivity, this.position, this.bodyLoaded ? this.loadedBody : this.message.body, detail, 4));
        } catch (Exception e) {
            // Any exception in the try block becomes an IndexUpdateTask for the same position.
            mainActivity.runOnUiThread(new IndexUpdateTask(mainActivity, this.position, 2));
        }
    }
}
