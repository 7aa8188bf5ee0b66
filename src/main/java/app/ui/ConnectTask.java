package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.mail.MessagingException;

import org.json.JSONException;

/**
 * Account operations run by MainActivity.runAccountOperation: mode 0 checks and saves manual IMAP/SMTP settings
 * (ManualAccountSaveTask), mode 1 downloads an attachment into holder[0] (MailClickAction).
 */
public final class ConnectTask implements ThrowingTask {
    public final int mode;
    public final MainActivity activity;
    public final String email;
    public final String password;
    public final Object settings;
    public final Object result;
    public final Object extra;

    public ConnectTask(MainActivity activity, String email, ServerSettings settings, String password, AtomicReference result, ServerSettings previous) {
        this.mode = 0;
        this.activity = activity;
        this.email = email;
        this.password = password;
        this.settings = settings;
        this.result = result;
        this.extra = previous;
    }

    public ConnectTask(MainActivity activity, String email, String password, MailMessage message, MailItem attachment, byte[][] holder) {
        this.mode = 1;
        this.activity = activity;
        this.email = email;
        this.password = password;
        this.settings = message;
        this.result = holder;
        this.extra = attachment;
    }

    @Override
    public final void run() throws IOException, MessagingException, JSONException {
        switch (mode) {
            case 0: {
                ServerSettings manual = (ServerSettings) settings;
                ServerSettings previous = (ServerSettings) extra;
                String key = email.trim().toLowerCase(Locale.ROOT);
                MailAppUtils.resetBackoff(email);
                try {
                    AttachmentWriter.testConnection(email, password, manual);
                } catch (MessagingException | IOException e) {
                    throw e;
                } catch (Exception e) {
                    throw new MessagingException(e.getMessage(), e);
                }
                AttachmentWriter.registerManualConfig(email, manual);
                try {
                    activity.accountStore.saveManualAccount(email, password, manual);
                } catch (Exception e) {
                    if (previous != null) AttachmentWriter.accounts.put(key, previous);
                    else AttachmentWriter.accounts.remove(key);
                    if (e instanceof IOException) throw (IOException) e;
                    throw new IOException("Account non salvato", e);
                }
                AttachmentWriter.resetConnection(email);
                activity.accountStore.clearYahooAuthFailure(email);
                ((AtomicReference) result).set(activity.accountStore.listMessages(email, "INBOX"));
                return;
            }
            default: {
                MailItem attachment = (MailItem) extra;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                AttachmentWriter.write(email, password, (MailMessage) settings, attachment, new SizeLimitedOutputStream(output));
                ((byte[][]) result)[0] = output.toByteArray();
            }
        }
    }
}
