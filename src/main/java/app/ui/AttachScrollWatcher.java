/*
 * Defers rendering a message body until its empty container can actually be seen on screen. Layout
 * and scroll events each call loadWhenVisible. That method unregisters the watcher and asks the
 * activity to render the item once the container is shown with a visible rectangle. It also
 * unregisters without rendering if the container already has children. The done flag makes this
 * one-way, so callbacks that arrive later do nothing.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.ExecutorService;

public final class AttachScrollWatcher implements ViewTreeObserver.OnScrollChangedListener, View.OnLayoutChangeListener, View.OnAttachStateChangeListener {
   public final MainActivity activity;
   public final LinearLayout container;
   public final MailMessage item;
   /**
    * Set by detach; once true, loadWhenVisible returns at once for every later event.
    */
   public boolean done;

   public AttachScrollWatcher(MainActivity activity, LinearLayout container, MailMessage item) {
      this.activity = activity;
      this.container = container;
      this.item = item;
   }

   public final void detach() {
      this.done = true;
      this.container.removeOnLayoutChangeListener(this);
      this.container.removeOnAttachStateChangeListener(this);
      // ViewTreeObserver methods throw IllegalStateException on an observer that is no longer
      // alive, so removal is only tried on a live one.
      if(this.container.getViewTreeObserver().isAlive()) {
         this.container.getViewTreeObserver().removeOnScrollChangedListener(this);
      }

   }

   // Renders the body once the empty container becomes visible on screen.
   public final void loadWhenVisible() {
      if(!this.done) {
         // A container that already has children needs no rendering, so the watcher only
         // unregisters.
         if(this.container.getChildCount() > 0) {
            this.detach();
         } else if(this.container.isShown() && this.container.getGlobalVisibleRect(new Rect())) {
            // Detaching first means any layout or scroll event fired while the body renders finds
            // done set and returns.
            this.detach();
            ExecutorService executor = MainActivity.backgroundExecutor3;
            MainActivity owner = this.activity;
            LinearLayout target = this.container;
            owner.renderMessageBody(target, this.item);
         }

      }
   }

   @Override
   public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      loadWhenVisible();
   }

   @Override
   public final void onScrollChanged() {
      loadWhenVisible();
   }

   @Override
   public final void onViewAttachedToWindow(View view) {
      // The scroll listener is added on attach, and a runnable is posted to run on the container's
      // queue after this callback.
      this.container.getViewTreeObserver().addOnScrollChangedListener(this);
      this.container.post(new callbacks.SelectionRunnable(this, 5));
   }

   @Override
   public final void onViewDetachedFromWindow(View view) {
      // Detach also removes the attach listener, so a later reattach does not restart watching.
      this.detach();
   }
}
