package app.ui;

import android.view.MotionEvent;
import android.widget.ScrollView;

import com.rallavia.gurumail.MainActivity;

public final class SwipeScrollView extends ScrollView {
    public final MainActivity activity;
    public final TouchState touchState;

    public SwipeScrollView(MainActivity activity, MainActivity mainActivity) {
        super(mainActivity);
        this.touchState = new TouchState();
        this.activity = activity;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        boolean z = false;
        if (actionMasked == 0) {
            TouchState touchState = this.touchState;
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            boolean z3 = getScrollY() <= 0 && !canScrollVertically(-1);
            touchState.focusX = x;
            touchState.focusY = y;
            touchState.locked = z3;
            MainActivity mainActivity = SwipeScrollView.this.activity;
            mainActivity.busy = mainActivity.busyLoading;
        }
        if (actionMasked == 3) {
            this.touchState.locked = false;
        }
        boolean dispatchTouchEvent = super.dispatchTouchEvent(motionEvent);
        if (actionMasked == 1) {
            MainActivity mainActivity3 = SwipeScrollView.this.activity;
            if ((mainActivity3.busyLoading || !mainActivity3.activeRequestKey.isEmpty()) && !mainActivity3.busySync) {
                z = shouldTriggerSync(motionEvent);
                this.touchState.locked = false;
            }
        }
        if (actionMasked == 1 && !z) {
            this.touchState.locked = false;
        }
        if (actionMasked == 1 || actionMasked == 3) {
            MainActivity mainActivity4 = SwipeScrollView.this.activity;
            mainActivity4.busy = false;
            if (mainActivity4.pendingRefresh) {
                mainActivity4.pendingRefresh = false;
                post(new ViewUpdate(this, 0));
            }
        }
        if (z) {
            SwipeScrollView.this.activity.busySync = true;
            post(new ViewUpdate(this, 1));
        }
        return dispatchTouchEvent || z;
    }

    // Pull-down gesture: started at the top, moved down more than 72dp and mostly vertically
    private boolean shouldTriggerSync(MotionEvent motionEvent) {
        if (!this.touchState.locked) return false;
        float y = motionEvent.getY();
        float x = motionEvent.getX();
        float dpToPx = SwipeScrollView.this.activity.dpToPx(72);
        boolean z = getScrollY() <= 0 && !canScrollVertically(-1);
        return z && y - this.touchState.focusY > dpToPx && y - this.touchState.focusY > Math.abs(x - this.touchState.focusX);
    }
}
