/*
 * Runs one message load through MailSender.loadMessages on the calling thread. Results go to a
 * LanguageDetectCallback bound to the status, loading, progress and content views. An
 * ActivityMatchCondition built from messageKey and startTime is passed along as well. If the call
 * throws while requestId still equals the activity's activeDownloads, a failure runnable is posted
 * to the UI thread. A failure for a superseded request is dropped silently.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class LoadMessageTask2 implements Runnable {
   public final MainActivity activity;
   public final String accountName;
   public final TextView contentView;
   public final String folder;
   public final LinearLayout loadingView;
   public final MailMessage message;
   public final String messageKey;
   public final LinearLayout progressView;
   public final int requestId;
   public final RefreshTask resultHandler;
   public final long startTime;
   public final TextView statusView;

   /**
    * run compares requestId with the activity's activeDownloads, so a failure is only reported
    * while that value has not changed.
    */
   public LoadMessageTask2(int requestId, long startTime, LinearLayout loadingView, LinearLayout progressView, TextView statusView, TextView contentView, MainActivity activity, MailMessage message, RefreshTask resultHandler, String accountName, String folder, String messageKey) {
      this.activity = activity;
      this.accountName = accountName;
      this.folder = folder;
      this.message = message;
      this.requestId = requestId;
      this.statusView = statusView;
      this.contentView = contentView;
      this.loadingView = loadingView;
      this.progressView = progressView;
      this.resultHandler = resultHandler;
      this.messageKey = messageKey;
      this.startTime = startTime;
   }

   @Override
   public final void run() {
      MainActivity owner = this.activity;
      String account = this.accountName;
      String folderName = this.folder;
      MailMessage target = this.message;
      int request = this.requestId;
      TextView status = this.statusView;
      TextView content = this.contentView;
      LinearLayout loading = this.loadingView;
      LinearLayout progress = this.progressView;
      RefreshTask handler = this.resultHandler;
      String key = this.messageKey;
      long started = this.startTime;
      ExecutorService executor = MainActivity.backgroundExecutor3;
      owner.getClass();
      try {
         // Collections.singletonList gives an immutable one-element list, so loadMessages cannot
         // add to it or remove from it.
         List messages = Collections.singletonList(target);
         LanguageDetectCallback callback = new LanguageDetectCallback(owner, request, status, loading, progress, content, handler);
         ActivityMatchCondition condition = new ActivityMatchCondition(owner, key, started, 1);
         // Success is handled through the callback; run itself only deals with a thrown exception.
         MailSender.loadMessages(account, folderName, messages, owner.accountManager, callback, false, condition);
      } catch (Exception error) {
         // Only report the failure if this request is still the current one.
         if(owner.activeDownloads == request) {
            // The runnable is built with the status view and kind 4 and runs on the UI thread,
            // since views may only be touched there.
            callbacks.SelectionRunnable failure = new callbacks.SelectionRunnable(status, 4);
            owner.runOnUiThread(failure);
            return;
         }
      }

   }
}
