/*
 * Runs one of two background mail jobs, chosen by which constructor built it: downloading one
 * attachment of a message into memory, or applying an account configuration and checking it with a
 * login. The two kinds share the same fields, and run() reads them differently, so the casts there
 * depend on taskType. Results go back through holders the caller owns, either a one-slot byte
 * array or an AtomicReference, which the caller reads after run() returns. If the login or save
 * fails, the mail server's config registry is put back to its earlier state before the error
 * propagates.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.mail.MessagingException;

import org.json.JSONException;

public final class AccountSaveTask implements Job {
    /**
     * 0 for the attachment download and 1 for the account save; it is set only by the constructor
     * used and decides how arg1 to arg3 are cast.
     */
    public final int taskType;
    public final MainActivity activity;
    public final String account;
    public final Object arg1;
    public final String mode;
    public final Object arg2;
    public final Object arg3;

    /**
     * The result array must have at least one slot, because slot 0 receives the downloaded bytes.
     */
    public AccountSaveTask(MainActivity activity, String account, String mode, MailMessage message, Attachment attachment, byte[][] result) {
        this.taskType = 0;
        this.activity = activity;
        this.account = account;
        this.mode = mode;
        this.arg1 = message;
        this.arg2 = attachment;
        this.arg3 = result;
    }

    /**
     * backupConfig is the configuration to restore on failure, or null when the entry should
     * simply be removed; resultRef receives the INBOX list on success.
     */
    public AccountSaveTask(MainActivity activity, String originalName, AccountConfig config, String newName, AtomicReference resultRef, AccountConfig backupConfig) {
        this.taskType = 1;
        this.activity = activity;
        this.account = originalName;
        this.mode = newName;
        this.arg1 = config;
        this.arg2 = resultRef;
        this.arg3 = backupConfig;
    }

    @Override
    public final void run() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, MessagingException, JSONException {
        MainActivity activity = this.activity;
        // The account and mode fields are passed as the username and password for both kinds of
        // task.
        String username = this.account;
        String password = this.mode;

        if (this.taskType == 0) {
            MainActivity.backgroundExecutor3.getClass();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Bytes stream through SizeLimitedOutputStream into the in-memory buffer, and they are
            // copied into slot 0 only after the fetch returns.
            MailServer.fetchAttachment(username, password, (MailMessage) this.arg1, (Attachment) this.arg2, new SizeLimitedOutputStream(activity, baos));
            ((byte[][]) this.arg3)[0] = baos.toByteArray();
            return;
        }

        AtomicReference resultRef = (AtomicReference) this.arg2;
        MainActivity.backgroundExecutor3.getClass();
        AccountConfig config = (AccountConfig) this.arg1;
        // The new config is registered before the login test and the save, and it stays registered
        // only if all three calls in the try succeed.
        MailServer.putConfig(username, config);
        try {
            MailServer.testLogin(username, password);
            activity.accountManager.saveAccount(config, username, password);
            resultRef.set(activity.accountManager.loadFilteredList(username, "INBOX"));
        } catch (Exception e) {
            // Restore the previous configuration, or drop the new one if there was none
            AccountConfig backupConfig = (AccountConfig) this.arg3;
            if (backupConfig == null) {
                MailServer.configs.remove(username.trim().toLowerCase(Locale.ROOT));
            } else {
                MailServer.putConfig(username, backupConfig);
            }
            // Java's precise rethrow lets the caught Exception be thrown here because the try body
            // throws only types that run() declares.
            throw e;
        }
    }
}
