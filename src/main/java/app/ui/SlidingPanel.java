package app.ui;

import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.rallavia.gurumail.MainActivity;

// A row or bubble that slides left over its action buttons (actionsWidth wide); a long right swipe runs onSlideListener.
public final class SlidingPanel extends FrameLayout {
    public final MainActivity activity;
    public int actionsWidth;
    public Runnable onSwipe;
    public Runnable onSlideListener;
    public float downX;
    public float downY;
    public float startTranslationX;
    public boolean swiping;

    public SlidingPanel(MainActivity activity) {
        super(activity);
        this.activity = activity;
        setClickable(true);
    }

    public final void setExpanded(boolean expanded) {
        animate().translationX(expanded ? -actionsWidth : 0).setDuration(140).start();
    }

    public final void dismiss(boolean animated) {
        animate().cancel();
        if (animated) {
            setExpanded(false);
        } else {
            setTranslationX(0);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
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
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                animate().cancel();
                downX = event.getRawX();
                downY = event.getRawY();
                startTranslationX = getTranslationX();
                swiping = false;
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                if (!swiping && Math.abs(dx) > activity.dpToPx(14) && Math.abs(dx) > Math.abs(event.getRawY() - downY) * 1.30f) {
                    swiping = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (!swiping) return super.onTouchEvent(event);
                float tx = Math.max(-actionsWidth, Math.min(activity.dpToPx(96), startTranslationX + dx));
                setTranslationX(tx);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!swiping) return super.onTouchEvent(event);
                float dx = event.getRawX() - downX;
                float finalTx = startTranslationX + dx;
                swiping = false;
                if (startTranslationX == 0 && dx > activity.dpToPx(90) && onSlideListener != null) {
                    dismiss(true);
                    onSlideListener.run();
                } else if (finalTx < -actionsWidth / 2f && actionsWidth > 0) {
                    if (onSwipe != null) onSwipe.run();
                    else setExpanded(true);
                } else {
                    setExpanded(false);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    setExpanded(false);
                    return true;
                }
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }
}
