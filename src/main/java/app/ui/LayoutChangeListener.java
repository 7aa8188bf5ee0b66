/*
 * On every layout change of the view it is attached to, recomputes the bottom margin and then the
 * scroll-to-top visibility. The new and old bounds are ignored, and ActionRunnable code 3 runs the
 * same pair.
 */
package app.ui;

import android.view.View;

import com.rallavia.gurumail.MainActivity;


public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final MainActivity activity;

    public LayoutChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        final MainActivity activity = this.activity;

        activity.updateBottomMargin();

        activity.updateScrollToTopVisibility();
    }
}
