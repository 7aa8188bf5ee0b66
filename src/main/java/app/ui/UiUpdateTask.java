/*
 * Runnable with three kinds that reuse the same Object fields for different values. Kind 0
 * processes one message through MailSender with a kind 1 ResultCallback, and on failure posts an
 * error task to the UI thread. Kinds 1 and 2 bind a message row on the activity and then run a
 * RefreshTask; kind 1 first looks each view up in identity maps keyed by the message.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.Collections;
import java.util.IdentityHashMap;

public final class UiUpdateTask implements Runnable {
   public final int kind;
   public final MainActivity activity;
   public final TextView view;
   /**
    * How the fields are used depends on the constructor. Kind 0 keeps two strings in secondMap and
    * onDone. Kind 1 keeps the maps in secondMap, onDone and thirdMap, and the RefreshTask in
    * firstMap. Kind 2 keeps views in the map fields and the RefreshTask in onDone.
    */
   public final Object firstMap;
   public final Object secondMap;
   public final Object thirdMap;
   public final MailMessage item;
   public final int position;
   public final Object onDone;

   public UiUpdateTask(MainActivity activity, TextView view, LinearLayout firstLayout, LinearLayout secondLayout, TextView label, MailMessage item, int position, RefreshTask onDone) {
      this.kind = 2;
      this.activity = activity;
      this.view = view;
      this.firstMap = firstLayout;
      this.secondMap = secondLayout;
      this.thirdMap = label;
      this.item = item;
      this.position = position;
      this.onDone = onDone;
   }

   public UiUpdateTask(MainActivity activity, TextView view, IdentityHashMap firstLayouts, MailMessage item, IdentityHashMap secondLayouts, IdentityHashMap labels, int position, RefreshTask onDone) {
      this.kind = 1;
      this.activity = activity;
      this.view = view;
      this.secondMap = firstLayouts;
      this.item = item;
      this.onDone = secondLayouts;
      this.thirdMap = labels;
      this.position = position;
      this.firstMap = onDone;
   }

   public UiUpdateTask(MainActivity activity, String first, String second, MailMessage item, int position, TextView view, LinearLayout layout, TextView label) {
      this.kind = 0;
      this.activity = activity;
      this.secondMap = first;
      this.onDone = second;
      this.item = item;
      this.position = position;
      this.view = view;
      this.firstMap = layout;
      this.thirdMap = label;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            String first = (String)this.secondMap;
            String second = (String)this.onDone;
            LinearLayout layout = (LinearLayout)this.firstMap;
            TextView label = (TextView)this.thirdMap;
            MainActivity activity = this.activity;
            try {
               // The single message is wrapped in a one-element list, and results reach this row
               // through a kind 1 ResultCallback.
               MailSender.processMessages(first, second, Collections.singletonList(this.item), activity.accountManager, new ResultCallback(this.position, layout, this.view, label, activity, this.item), false, new ServerVerifyCallback());
            } catch (Exception e) {
               activity.runOnUiThread(new ShowErrorTask(activity, this.position, this.view, label, 3));
            }
            return;
         }
         case 1: {
            MainActivity activity = this.activity;
            // Lookups match by reference, so a message missing from a map yields null, which is
            // passed on to bindMessageRow.
            LinearLayout firstLayout = (LinearLayout)((IdentityHashMap)this.secondMap).get(this.item);
            LinearLayout secondLayout = (LinearLayout)((IdentityHashMap)this.onDone).get(this.item);
            TextView label = (TextView)((IdentityHashMap)this.thirdMap).get(this.item);
            activity.bindMessageRow(this.view, firstLayout, secondLayout, label, this.item, this.position);
            ((RefreshTask)this.firstMap).run();
            return;
         }
         default: {
            LinearLayout firstLayout = (LinearLayout)this.firstMap;
            LinearLayout secondLayout = (LinearLayout)this.secondMap;
            TextView label = (TextView)this.thirdMap;
            this.activity.bindMessageRow(this.view, firstLayout, secondLayout, label, this.item, this.position);
            ((RefreshTask)this.onDone).run();
            return;
         }
      }
   }
}
