package app.ui;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.SortingRules;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Store;

import org.json.JSONException;
import org.json.JSONObject;

public final class RoutingSaveTask implements ThrowingTask {
    public final int mode;
    public final MainActivity activity;
    public final String[] credentials;
    public final String folderName;
    public final String account;
    public final JSONObject routing;

    public RoutingSaveTask(MainActivity activity, String[] credentials, String folderName, String account, JSONObject routing, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.credentials = credentials;
        this.folderName = folderName;
        this.account = account;
        this.routing = routing;
    }

    @Override
    public final void run() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, MessagingException, JSONException {
        String[] credentials = this.credentials;
        switch (this.mode) {
            case 0: {
                // New routing folder: create it on the server, then keep the routing settings that name it
                Store store = AttachmentWriter.login(credentials[0], credentials[1], 20000);
                try {
                    Folder folder = store.getFolder(this.folderName);
                    if (folder.exists()) throw new MessagingException("La cartella esiste già");
                    if (!folder.create(Folder.HOLDS_MESSAGES)) throw new MessagingException("Cartella non creata");
                } finally {
                    AttachmentWriter.closeQuietly(store);
                }
                this.activity.accountStore.saveRoutingRules(this.account, this.routing);
                return;
            }
            default: {
                // Routing folder removed: delete it on the server (while no routing runs), then save the settings without it
                Object lock = SortingRules.routingLocks.computeIfAbsent(credentials[0].toLowerCase(Locale.ROOT), new ObjectFactory(6));
                synchronized (lock) {
                    Store store = AttachmentWriter.login(credentials[0], credentials[1], 20000);
                    try {
                        Folder folder = store.getFolder(this.folderName);
                        if (folder.exists()) {
                            if (folder.isOpen()) folder.close(false);
                            if (!folder.delete(true)) throw new MessagingException("Cartella non eliminata");
                        }
                    } finally {
                        AttachmentWriter.closeQuietly(store);
                    }
                    this.activity.accountStore.saveRoutingRules(this.account, this.routing);
                }
                return;
            }
        }
    }
}
