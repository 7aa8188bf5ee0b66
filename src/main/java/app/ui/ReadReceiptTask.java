/*
 * Runnable with two modes, chosen by the constructor. Mode 0 takes a list of account names and
 * gathers the message list of one folder for each account, from the activity's message cache or
 * else from the account store. It tags every message with its account, sorts the merged list and
 * hands it to a FolderMoveTask on the UI thread. Mode 1 marks a list of messages read on the
 * server, then clears each message's pending read receipt. If mode 1 fails, it logs a warning and
 * clears no further receipts.
 */
package app.ui;

import android.util.Log;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.ReadReceipt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import mail.work.FolderMoveTask;

public final class ReadReceiptTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final ArrayList messages;
    public final String folderName;
    public final String uid;

    @Override
    public final void run() {
        int i = 0;
        switch (mode) {
            case 0: {
                MainActivity activity = this.activity;
                ConcurrentHashMap cache = activity.messageCache;
                ArrayList allMessages = new ArrayList();
                int size = this.messages.size();
                while (i < size) {
                    Object obj = this.messages.get(i);
                    i++;
                    String account = (String) obj;
                    // The cache key joins account and folder. On a miss the store is asked, and
                    // any non-null list is written back so the next run finds it in the cache.
                    // Accounts with no list add nothing.
                    List messages = (List) cache.get(MainActivity.makeCacheKey(account, this.folderName));
                    if (messages == null) messages = this.activity.accountStore.listMessages(account, this.folderName);
                    if (messages != null) {
                        cache.put(MainActivity.makeCacheKey(account, this.folderName), messages);
                        Iterator it = messages.iterator();
                        while (it.hasNext()) allMessages.add(new AccountMessage(account, (MailMessage) it.next()));
                    }
                }
                // The comparator orders the merged list across all accounts before it reaches the
                // UI.
                allMessages.sort(new MailComparator(7));
                // The task receives uid, the original account list and the sorted merged list, and
                // it is posted to the UI thread instead of running here.
                activity.runOnUiThread(new FolderMoveTask((Object) activity, (Object) this.uid, (Object) this.messages, (Object) allMessages, 5));
                return;
            }
            default: {
                MainActivity activity2 = this.activity;
                String destination = this.uid;
                ArrayList messages = this.messages;
                try {
                    AttachmentWriter.markMessagesRead(this.folderName, destination, messages, new SetMatchFilter(activity2, this.folderName, 6));
                    int size = messages.size();
                    while (i < size) {
                        Object item = messages.get(i);
                        i++;
                        // Receipts are cleared only after markMessagesRead returns. An exception
                        // midway through the loop leaves the remaining messages' receipts in
                        // place.
                        ReadReceipt.clearReceipt(activity2, this.folderName, (MailMessage) item);
                    }
                } catch (Exception exception) {
                    Log.w("GuruMailReadReceipt", "Immediate read update failed; durable retry will continue", exception);
                }
            }
        }
    }

    /**
     * Mode 1: folderName holds targetAccount and uid holds movedFolder, in the order run passes
     * them to markMessagesRead.
     */
    public ReadReceiptTask(MainActivity mainActivity, String targetAccount, String movedFolder, ArrayList messages) {
        this.mode = 1; this.activity = mainActivity;
        this.folderName = targetAccount; this.uid = movedFolder;
        this.messages = messages;
    }

    /**
     * Mode 0: messages holds account name strings, not messages, and folderName is the folder
     * listed in every account.
     */
    public ReadReceiptTask(MainActivity mainActivity, ArrayList references, String transform, String uid) {
        this.mode = 0; this.activity = mainActivity;
        this.messages = references; this.folderName = transform;
        this.uid = uid;
    }
}
