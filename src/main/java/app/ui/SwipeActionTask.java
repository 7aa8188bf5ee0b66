/*
 * Runs a swipe action on one message, with the action code choosing the branch. Code 0 reads the
 * configured right-swipe mode. Unless a refresh is running, it then updates the message's read
 * state or moves it to the archive or trash, using the credentials of its account. Any other code
 * sends a message with a positive uid to the trash, or deletes it for good when it is already
 * there.
 */
package app.ui;

import android.content.Context;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.Collections;
import java.util.concurrent.ExecutorService;

// delegate: Runnable
public final class SwipeActionTask implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final MailMessage message;

    public SwipeActionTask(MainActivity activity, MailMessage message, int action) {
        this.action = action;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                // Azione di swipe configurata: 0 nessuna, 1 letto, 2 archivia, 3 cestino.
                final MailMessage m = message;
                MainActivity a = activity;
                if (!a.refreshing) {
                    int swipeRight = a.getSharedPreferences("appearance", Context.MODE_PRIVATE).getInt("swipe_right", 0);
                    // Stored values outside 0 to 3 fall back to 0, so a stored 7 does nothing.
                    final int mode = (swipeRight >= 0 && swipeRight <= 3) ? swipeRight : 0;
                    if (mode != 0) {
                        // In modalità multi-cartella l'account viene dalla mappa messaggio → account.
                        String folder = a.isMultiFolder() ? a.accountByMessage.get(m)
                                                       : a.currentAccount2;
                        // A message with no mapped account, or an account without credentials,
                        // gets an error toast instead of an action.
                        final String[] creds = folder == null ? null : a.accountManager.getCredentials(folder);
                        if (creds == null) {
                            Toast.makeText(a, R.string.error_account_missing, Toast.LENGTH_LONG).show();
                        } else if (mode == 1) {
                            a.updateReadState(folder, creds[1], Collections.singletonList(m), m.seen);
                        } else {
                            // Mode 2 targets ARCHIVE and mode 3 targets TRASH; mode 1 was handled
                            // above.
                            final String dest = mode == 2 ? "ARCHIVE" : "TRASH";
                            a.cacheMessages(folder, creds[1], dest,
                                    Collections.singletonList(m));
                        }
                    }
                }
                break;
            }
            default: {
                // Dal cestino il messaggio viene eliminato definitivamente, altrimenti cestinato.
                ExecutorService ignoredNetExecutor = MainActivity.backgroundExecutor3;
                MainActivity a = activity;
                final MailMessage m = message;
                // Messages without a server uid, that is 0 or less, are ignored.
                if (m.uid > 0L) {
                    a.openFolderForMessage(m, "TRASH".equals(m.folder) ? "DELETE_FOREVER" : "TRASH");
                }
                break;
            }
        }
    }
}
