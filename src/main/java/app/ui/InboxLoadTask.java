/*
 * Switches MainActivity to the inbox of an account whose setup has just finished. Every action
 * value runs the same steps. They set the current account, the password and the INBOX folder, take
 * the message list from the shared AtomicReference, and reset paging. In unified mode the account
 * and folder fields are then replaced with the unified view's own values and the messages are
 * refreshed. Otherwise the list is rebuilt, notifications may be requested and a mailbox sync
 * starts. The activity fields are assigned before the rebuild or refresh runs.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public final class InboxLoadTask implements Runnable
{
   public final int action;
   public final MainActivity activity;
   public final String email;
   public final String token;
   /**
    * Shared with the MailAccountTask created alongside this task. It is read once in run() as the
    * message list.
    */
   public final AtomicReference resultRef;
   
   public InboxLoadTask(MainActivity activity,String email,String token,AtomicReference resultRef,int action)
   {
      this.action = action;
      this.activity = activity;
      this.email = email;
      this.token = token;
      this.resultRef = resultRef;
   }

   @Override
   public void run()
   {
      AtomicReference resultRef = this.resultRef;
      String password = this.token;
      String username = this.email;
      MainActivity activity = this.activity;
      ExecutorService executor;
      
      switch(action)
      {
      case 0:
         executor = MainActivity.backgroundExecutor3;
         
         activity.clearLoginDraft();
         
         activity.currentAccount2 = username;
         activity.accountName2 = password;
         activity.currentFolder = "INBOX";
         
         // An unset reference yields null, which becomes an empty list so visibleMessages is never
         // null after this task.
         List<MailMessage> messages = (List<MailMessage>)resultRef.get();
         
         activity.visibleMessages = messages != null ? messages : new ArrayList<>();
         
         activity.pageSize = 40;
         
         boolean unifiedMode = activity.unifiedMode;
         
         // emptyFolder is true exactly when not in unified mode.
         activity.emptyFolder = !unifiedMode;
         activity.accountFound = false;
         
         if (unifiedMode)
         {
            // Unified mode overwrites the account, password and folder just set above, restoring
            // the unified view's own values before refreshing.
            activity.currentAccount2 = activity.draftSubject;
            activity.accountName2 = activity.accountFilter;
            activity.currentFolder = activity.activeFolderKey;
         
            activity.refreshMessages(false);
         }
         else
            activity.rebuildMailList();
         
         if (!unifiedMode)
         {
            // The notification request and sync start only outside unified mode, after the list
            // has been rebuilt.
            activity.maybeRequestNotifications();
            activity.startMailboxSync(false);
         }
      
         break;
      default:
         executor = MainActivity.backgroundExecutor3;
         
         activity.clearLoginDraft();
         
         activity.currentAccount2 = username;
         activity.accountName2 = password;
         activity.currentFolder = "INBOX";
         
         messages = (List<MailMessage>)resultRef.get();
         
         activity.visibleMessages = messages != null ? messages : new ArrayList<>();
         
         activity.pageSize = 40;
         
         unifiedMode = activity.unifiedMode;
         
         activity.emptyFolder = !unifiedMode;
         activity.accountFound = false;
         
         if (unifiedMode)
         {
            activity.currentAccount2 = activity.draftSubject;
            activity.accountName2 = activity.accountFilter;
            activity.currentFolder = activity.activeFolderKey;
         
            activity.refreshMessages(false);
         }
         else
            activity.rebuildMailList();
         
         if (!unifiedMode)
         {
            activity.maybeRequestNotifications();
            activity.startMailboxSync(false);
         }
      }
   }
}
