/*
 * Row container that follows horizontal drags. A left drag slides it up to revealWidth_ to expose
 * revealView, and a long right drag from rest fires the delete action. Otherwise release or cancel
 * snaps the row back through animateReveal. onInterceptTouchEvent decides when to take the gesture
 * from child views, and onTouchEvent moves the row. Both share the down position, start
 * translation and swiping flag, and both step aside while the activity is refreshing or dirty.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import actions.SelectionRunnable;

import com.rallavia.gurumail.MainActivity;

public final class SwipeRevealLayout extends FrameLayout {
    public final MainActivity activity;
    public LinearLayout revealView;
    public float downX;
    public float downY;
    public float startTranslationX;
    public SelectionRunnable onRevealAction;
    public SwipeActionTask onDeleteAction;
    public boolean swiping;
    public int revealWidth_;

    public SwipeRevealLayout(MainActivity activity) {
        super(activity);
        this.activity = activity;
        // Fixed at 72 dp in pixels; it bounds the drag and sets the half-way threshold used on
        // release.
        this.revealWidth_ = activity.dpToPx(72);
        setClickable(true);
    }

    public void animateReveal(boolean reveal) {
        // The reveal view is made visible before the row slides open; EndActionTask receives the
        // direction when the 140 ms animation ends.
        if (reveal && revealView != null)
            revealView.setVisibility(View.VISIBLE);
        animate()
                .translationX(reveal ? -revealWidth_ : 0)
                .setDuration(140)
                .withEndAction(new EndActionTask(this, reveal, 1))
                .start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (activity.refreshing || activity.dirty) return super.onInterceptTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Cancelling a running snap first makes the start translation read where the row
            // actually is.
            animate().cancel();
            downX = event.getRawX();
            downY = event.getRawY();
            startTranslationX = getTranslationX();
            swiping = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            // Take over the gesture once it is clearly a horizontal swipe.
            if (Math.abs(dx) > activity.dpToPx(14) && Math.abs(dx) > Math.abs(dy) * 1.30f) {
                swiping = true;
                // Stops parent views from intercepting the rest of this gesture, and returning
                // true sends the following events to onTouchEvent.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activity.refreshing || activity.dirty) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            animate().cancel();
            downX = event.getRawX();
            downY = event.getRawY();
            startTranslationX = getTranslationX();
            swiping = false;
            // Claiming the down event keeps move and up events coming here when no child took it.
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && swiping) {
            float dx = event.getRawX() - downX;
            float tx = startTranslationX + dx;
            float limit = -revealWidth_;
            // Clamped between -revealWidth_ and 0. With a 144 px width and a start of 0, dx of
            // -200 gives -144 and dx of +50 gives 0.
            tx = Math.max(limit, Math.min(0, tx));
            if (tx < 0 && revealView != null)
                revealView.setVisibility(View.VISIBLE);
            setTranslationX(tx);
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && swiping) {
            float dx = event.getRawX() - downX;
            float finalTx = startTranslationX + dx;
            // A long right swipe from rest runs onDeleteAction; a left swipe past half the width runs onRevealAction.
            if (startTranslationX == 0 && dx > activity.dpToPx(90) && onDeleteAction != null)
                onDeleteAction.run();
            else if (finalTx < -revealWidth_ / 2f) {
                if (onRevealAction != null) onRevealAction.run();
                else animateReveal(false);
            } else {
                animateReveal(false);
            }
            swiping = false;
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL && swiping) {
            // A cancelled swipe snaps closed without running either action.
            animateReveal(false);
            swiping = false;
            return true;
        }
        return super.onTouchEvent(event);
    }
}
