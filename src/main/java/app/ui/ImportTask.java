/*
 * Applies a read or unread change to messages, batch by batch per account key. For each batch it
 * loads the stored account and writes the seen flag through AttachmentWriter. When marking read,
 * it also resets that account in MailWatch, then posts a MainActionRunnable to the UI thread. If
 * any step throws, every item that has a label is rolled back locally. Its pending override is
 * removed and its flag is set to the opposite value. An error runnable then reports the failure on
 * the UI thread.
 */
package app.ui;

import com.rallavia.gurumail.MailWatch;
import com.rallavia.gurumail.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImportTask implements Runnable {
   public final MainActivity activity;
   public final LinkedHashMap batches;
   public final ArrayList items;
   public final IdentityHashMap labels;
   public final boolean read;

   public ImportTask(MainActivity activity, LinkedHashMap batches, boolean read, ArrayList items, IdentityHashMap labels) {
      this.activity = activity;
      this.batches = batches;
      this.read = read;
      this.items = items;
      this.labels = labels;
   }

   @Override
   public final void run() {
      LinkedHashMap batchMap = this.batches;
      boolean markRead = this.read;
      MainActivity owner = this.activity;
      owner.getClass();
      try {
         for(Map.Entry entry : (Set<Map.Entry>)batchMap.entrySet()) {
            String[] account = owner.accountStore.loadAccount((String)entry.getKey());
            if(account == null) {
               // A missing account becomes an IOException, so it takes the same rollback path as a
               // failed write.
               throw new IOException(owner.getString(2131623964));
            }

            AttachmentWriter.setSeen(account[0], account[1], (List)entry.getValue(), markRead);
            if(markRead) {
               MailWatch.resetAccount(owner, account[0]);
            }
         }

         owner.runOnUiThread(new MainActionRunnable(owner, 3));
      } catch (Exception error) {
         // Roll back the pending flag overrides and restore the previous state.
         for(MailMessage message : (ArrayList<MailMessage>)this.items) {
            String label = (String)this.labels.get(message);
            // Items without a label entry are left untouched by the rollback.
            if(label == null) {
               continue;
            }

            MailStore cache = owner.accountStore;
            cache.getClass();
            try {
               if(markRead) {
                  // Removal errors are swallowed so the flag reset below still runs for this item.
                  cache.pendingRead.remove(MailStore.keyOf(label, message));
               } else {
                  cache.pendingUnread.remove(MailStore.keyOf(label, message));
               }
            } catch (Exception ignored) {
            }

            // Passing !markRead sets the opposite of the flag that was requested.
            owner.setMessageFlag(label, message, !markRead);
         }

         owner.runOnUiThread(new androidx.emoji2.text.l_2(owner, batchMap, error, 13));
      }
   }
}
