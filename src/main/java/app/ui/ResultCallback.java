/*
 * Receives a processed MailMessage and runs an AiErrorUi for it on the UI thread, together with
 * that row's views. Kind 1 carries the views of one row directly. Kind 0 carries identity maps
 * from message to view and drops results that are stale or unmapped.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.IdentityHashMap;

public final class ResultCallback implements MessageCallback {
   public final int kind;
   public final MainActivity activity;
   /**
    * Kind 0 compares this with activity.activeDownloads, while kind 1 only passes it on to
    * AiErrorUi.
    */
   public final int position;
   public final Object view;
   public final Object layout;
   public final Object label;
   public final Object item;

   public ResultCallback(int position, LinearLayout layout, TextView view, TextView label, MainActivity activity, MailMessage item) {
      this.kind = 1;
      this.activity = activity;
      this.position = position;
      this.view = view;
      this.layout = layout;
      this.label = label;
      this.item = item;
   }

   public ResultCallback(MainActivity activity, IdentityHashMap view, int position, IdentityHashMap layout, IdentityHashMap label, IdentityHashMap item) {
      this.kind = 0;
      this.activity = activity;
      this.view = view;
      this.position = position;
      this.layout = layout;
      this.label = label;
      this.item = item;
   }

   @Override
   public final void accept(MailMessage result) {
      switch (this.kind) {
         case 0: {
            MainActivity activity = this.activity;
            // IdentityHashMap matches by reference, so an equal but distinct MailMessage finds no
            // view.
            TextView view = (TextView)((IdentityHashMap)this.view).get(result);
            // A callback made for an earlier value of activeDownloads, or for a message with no
            // mapped view, does nothing.
            if (activity.activeDownloads == this.position && view != null) {
               activity.runOnUiThread(new AiErrorUi(activity, view, (IdentityHashMap)this.layout, result, (IdentityHashMap)this.label, (IdentityHashMap)this.item, this.position));
            }
            return;
         }
         default: {
            MainActivity activity = this.activity;
            TextView view = (TextView)this.view;
            LinearLayout layout = (LinearLayout)this.layout;
            MailMessage item = (MailMessage)this.item;
            TextView label = (TextView)this.label;
            // Kind 1 posts without any staleness check.
            activity.runOnUiThread(new AiErrorUi(activity, this.position, view, result, layout, label, item));
            return;
         }
      }
   }
}
