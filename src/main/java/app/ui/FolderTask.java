/*
 * Runs one of two mail-folder operations that may throw, then stores a JSON payload under a key in
 * the activity's account manager. Mode 0 connects a store with args[0] and args[1] and creates the
 * named folder. Any other mode calls MailSender.updateFolder while holding a per-account lock. In
 * both modes the payload is saved only if the folder operation returns without throwing.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.SortingRules;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import javax.mail.MessagingException;
import javax.mail.Store;

import org.json.JSONException;
import org.json.JSONObject;

public final class FolderTask implements ThrowingRunnable {

    public final String folderName;
    public final MainActivity activity;
    public final String[] args;
    public final String key;
    public final JSONObject payload;
    public final int mode;

    public FolderTask(MainActivity activity, String[] args, String folderName, String key, JSONObject payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.args = args;
        this.folderName = folderName;
        this.key = key;
        this.payload = payload;
    }

    @Override
    public final void run() throws IOException, InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.KeyStoreException, java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException, java.security.UnrecoverableKeyException, java.security.cert.CertificateException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException, MessagingException, JSONException {
        switch (mode) {
            case 0:
            String name = this.folderName;
            ExecutorService backgroundExecutor3 = MainActivity.backgroundExecutor3;
            MainActivity activity = this.activity;
            Store store = MailSender.connectStore(args[0], args[1]);
            try {
                javax.mail.Folder folder = store.getFolder(name);
                // An existing folder, or a false return from create, becomes a MessagingException,
                // so the payload below is not saved.
                if (folder.exists()) throw new MessagingException("Folder already exists");
                // In JavaMail, type 1 is Folder.HOLDS_MESSAGES.
                if (!folder.create(1)) throw new MessagingException("Folder creation refused");
            } finally {
                // The store is closed whether creation succeeded or threw, but only while it is
                // still connected.
                if (store.isConnected()) store.close();
            }
            activity.accountManager.putJson(key, payload);
            break;
            default:
            MainActivity activity2 = this.activity;
            String[] args2 = this.args;
            String folderName2 = this.folderName;
            String key2 = this.key;
            JSONObject payload2 = this.payload;
            ExecutorService backgroundExecutor32 = MainActivity.backgroundExecutor3;
            // Lowercasing with Locale.ROOT makes keys differing only in case share one lock,
            // whatever the device locale. computeIfAbsent creates the lock the first time a key is
            // seen, so updates for the same account run one at a time.
            String accountKey = args2[0].toLowerCase(Locale.ROOT);
            Object lock = SortingRules.accountLocks.computeIfAbsent(accountKey, new IndexedFunction(29));
            synchronized (lock) {
                MailSender.updateFolder(args2[0], args2[1], folderName2);
                activity2.accountManager.putJson(key2, payload2);
            }
            break;
        }
    }
}
