/*
 * Empties a mail folder as a background job that also has an error callback. A folder value
 * starting with MULTI_ names a folder type to empty on each account in the list held in callback.
 * Any other value is a folder path, emptied on the activity's current account. onError passes the
 * exception to the activity's load-error display.
 */
package app.ui;

import app.callbacks.ErrorCallback;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.rallavia.gurumail.MainActivity;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.mail.MessagingException;

// delegates: ThrowingRunnable + ErrorCallback
public final class EmptyFolderTask implements ThrowingRunnable, ErrorCallback {
    public final Object callback;
    public final MainActivity activity;
    public final Object folder;

    public EmptyFolderTask(MainActivity activity, Object folder, Object callback) {
        this.activity = activity;
        this.folder = folder;
        this.callback = callback;
    }

    @Override
    public void onError(Exception e) {
        ExecutorService ignoredNetExecutor = MainActivity.backgroundExecutor3;
        ((LanguageIdentifierImpl) folder).close();
        activity.showLoadError((RecipientFields) callback, e);
    }

    @Override
    public void run() throws IOException, MessagingException {
        ExecutorService backgroundExecutor = MainActivity.backgroundExecutor3;
        MainActivity a = activity;
        String path = (String) folder;
        if (path.startsWith("MULTI_")) {
            // Multi-cartella: svuota TRASH/SPAM per ogni account selezionato.
            String type = path.substring(6);
            if (!"TRASH".equals(type) && !"SPAM".equals(type)) {
                throw new IllegalArgumentException("Cartella non svuotabile");
            }
            List<String> accounts = (List<String>) callback;
            // An empty selection fails before any folder is touched.
            if (accounts.isEmpty()) { throw new IOException("Seleziona almeno un account"); }
            // Accounts are emptied in list order, and the first one without credentials stops the
            // loop; accounts earlier in the list stay emptied.
            for (String name : accounts) {
                String[] creds = a.accountManager.getCredentials(name);
                if (creds == null) { throw new IOException("Account non disponibile: " + name); }
                MailSender.emptyFolder(creds[0], creds[1], type);
            }
        } else {
            MailSender.emptyFolder(a.currentAccount2, a.accountName2, path);
        }
    }
}
