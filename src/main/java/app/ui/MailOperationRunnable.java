/*
 * Carries out mail steps for the main activity, picked by mode. Modes 0 and 4 switch account
 * folder, 1 lists messages for a folder move, 2 replays queued delete and trash operations, and 3
 * ends a loading indicator. Mode 5 archives in batches, 6 confirms deletion of a routing folder,
 * and any other mode saves a notification secret. Several modes do account-store or server work
 * and pass results back through runOnUiThread, while modes 3 and 6 change activity state and
 * dialogs directly.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.rallavia.gurumail.MailWatch;
import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import mail.work.FolderMoveTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class MailOperationRunnable implements Runnable {
    public final int mode;

    public final String folder;

    public final String key;

    public final MainActivity activity;

    public MailOperationRunnable(MainActivity activity, String folder, String key, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.folder = folder;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
            case 4:
                activity.switchAccountFolder(folder, key);
                return;
            case 1:
                // Messages are listed here, then the list is handed to FolderMoveTask on the UI
                // thread.
                ArrayList list = activity.accountStore.listMessages(folder, key);
                activity.runOnUiThread(new FolderMoveTask(activity, folder, key, list, 4));
                return;
            case 2:
                // The finally block removes key from preparedAccounts on every exit, including the
                // early return when credentials are missing.
                java.util.Set keySet = activity.preparedAccounts;
                // Collects the removed messages per account, keeping insertion order, for a single
                // UI update once the replay ends.
                java.util.Map map = new LinkedHashMap();
                try {
                    String[] credentials = activity.accountStore.loadAccount(folder);
                    if (credentials == null) return;
                    List queue = activity.accountStore.loadMailOperations(folder);
                    // Each queued operation is applied on its own: a failure is logged and leaves
                    // that operation queued, while later operations still run.
                    for (Object o : queue) {
                        MailAccount oper = (MailAccount) o;
                        try {
                            // Only DELETE_FOREVER and TRASH operations are executed; other types
                            // hit continue and stay in the queue untouched.
                            if ("DELETE_FOREVER".equals(oper.type))
                                AttachmentWriter.deleteForever(credentials[0], credentials[1], oper.messages);
                            else if ("TRASH".equals(oper.type))
                                AttachmentWriter.moveToTrash(credentials[0], credentials[1], "TRASH", oper.messages);
                            else continue;
                            // An operation leaves the queue only after its server call has
                            // returned without throwing.
                            activity.accountStore.removeMailOperation(oper.id);
                            for (MailMessage msg : oper.messages) {
                                activity.accountStore.removeCachedLists(folder, msg.address, msg.folder, "TRASH");
                                activity.messagesByFolder.remove(activity.buildNormalizedKey(folder, msg.address));
                            }
                            String folderPrefix = folder.toLowerCase(Locale.ROOT) + "\n";
                            ((java.util.AbstractMap) activity.messageCache).keySet().removeIf(fullId -> ((String) fullId).startsWith(folderPrefix));
                            ((List) map.computeIfAbsent(folder, e -> new ArrayList())).addAll(oper.messages);
                        } catch (Exception e) {
                            android.util.Log.w("GuruMailDeleteQueue", "Retry remains queued for " + folder, e);
                        }
                    }
                } finally {
                    keySet.remove(key);
                    // The UI action is posted only when at least one operation succeeded.
                    if (!map.isEmpty()) {
                        activity.runOnUiThread(new mail.work.ActionRunnable(activity, 15, map));
                    }
                }
                return;
            case 3:
                // Loading is cleared only when the activity still shows the same account (compared
                // ignoring case) and folder; a late signal for another view is ignored.
                if (folder.equalsIgnoreCase(activity.accountEmail) && key.equals(activity.currentFolder2) && activity.isLoading) {
                    activity.isLoading = false;
                    if (activity.attachmentsReady) activity.refreshList();
                }
                return;
            case 5:
                // set once the archiving flag has already been cleared inside the lock
                boolean released = false;
                try {
                    String[] credentials = activity.accountStore.loadAccount(folder);
                    if (credentials == null) return;
                    ArrayList batch;
                    while (true) {
                        batch = new ArrayList();
                        // Up to three entries are taken from the account's pending map and removed
                        // from it under the archiveCache lock. For example, five pending entries
                        // give batches of 3 and then 2, and the next, empty batch ends the run.
                        synchronized (activity.archiveCache) {
                            // The map for key must exist; a missing map throws
                            // NullPointerException, which the catch swallows before finally
                            // releases the flag.
                            Iterator iterator = ((LinkedHashMap) activity.archiveCache.get(key)).values().iterator();
                            while (iterator.hasNext() && batch.size() < 3) {
                                batch.add(iterator.next());
                                iterator.remove();
                            }
                            // The empty check and the removal from archivingFolders happen under
                            // one lock, and released records this so finally does not remove the
                            // flag again.
                            if (batch.isEmpty()) {
                                activity.archivingFolders.remove(key);
                                released = true;
                                return;
                            }
                        }
                        // If the account has been removed meanwhile, the run stops; the batch
                        // already taken from the map is dropped without syncing, and finally
                        // clears the flag.
                        if (!activity.accountStore.listAccountAddresses().contains(key)) return;
                        AttachmentWriter.syncMessages(credentials[0], credentials[1], batch, activity.accountStore, new UnreadSearchCommand(1), true, new NoopCallback());
                        activity.runOnUiThread(new MailRefreshTask2(activity, folder, batch, 1));
                    }
                } catch (Exception e) {
                    // a failed batch ends this archiving run
                } finally {
                    // Every other exit (missing credentials, a removed account or an exception)
                    // releases the flag here under the same lock.
                    synchronized (activity.archiveCache) {
                        if (!released) activity.archivingFolders.remove(key);
                    }
                }
                return;
            case 6:
                String[] credentials = activity.accountStore.loadAccount(folder);
                if (credentials == null) return;
                // The confirmation text differs when the account's resolved IMAP host is
                // imap.gmail.com; key is passed as the format argument.
                int messageId = "imap.gmail.com".equalsIgnoreCase(AttachmentWriter.resolveServer(credentials[0]).imapHost) ? R.string.routing_delete_gmail_confirm : R.string.routing_delete_empty_confirm;
                String deleteMessage = activity.getString(messageId, key);
                // The positive button is created without a listener and rebound after show,
                // because getButton needs a shown dialog; pressing it then runs
                // ClickActionListener without the dialog closing by itself.
                AlertDialog dialog = (new ActivityAlertBuilder(activity, activity)).setTitle(R.string.routing_delete_folder).setMessage(deleteMessage).setNegativeButton(R.string.back, new MailActionClickListener(activity, folder, 11)).setPositiveButton(R.string.delete, null).create();
                dialog.show();
                activity.styleDialog(dialog);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ClickActionListener(activity, folder, key, credentials, dialog, 4));
                return;
            default:
                try {
                    // Saves the secret and schedules repeating and immediate checks, then reports
                    // success on the UI thread; any exception reports failure through
                    // ActionRunnable 26 instead.
                    activity.accountStore.saveNotificationSecret(folder, key);
                    MailWatch.scheduleRepeating(activity);
                    MailWatch.scheduleNow(activity, true);
                    activity.runOnUiThread(new MainActionRunnable2(activity, folder, 2));
                } catch (Exception e) {
                    activity.runOnUiThread(new ActionRunnable(activity, 26));
                }
        }
    }
}
