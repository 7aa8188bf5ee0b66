package app.mail.worker;

import app.ui.AttachmentWriter;
import app.ui.ThrowingTask;

import com.rallavia.gurumail.MainActivity;

import java.io.IOException;
import java.util.List;

import javax.mail.MessagingException;

// Empties TRASH/SPAM of the open account, or of every selected account in the multi-folder view
public final class AccountTask implements ThrowingTask {
    public final MainActivity activity;
    public final String folder;
    public final List accounts;

    public AccountTask(MainActivity activity, String folder, List accounts) {
        this.activity = activity;
        this.folder = folder;
        this.accounts = accounts;
    }

    @Override
    public final void run() throws IOException, MessagingException {
        MainActivity a = this.activity;
        String path = this.folder;
        if (path.startsWith("MULTI_")) {
            String type = path.substring(6);
            if (!"TRASH".equals(type) && !"SPAM".equals(type)) {
                throw new IllegalArgumentException("Cartella non svuotabile");
            }
            if (this.accounts.isEmpty()) {
                throw new IOException("Seleziona almeno un account");
            }
            for (Object item : this.accounts) {
                String name = (String) item;
                String[] creds = a.accountStore.loadAccount(name);
                if (creds == null) {
                    throw new IOException("Account non disponibile: " + name);
                }
                AttachmentWriter.emptyFolder(creds[0], creds[1], type);
            }
        } else {
            AttachmentWriter.emptyFolder(a.accountEmail, a.accountName, path);
        }
    }
}
