package app.ui;

import android.view.View;

import com.rallavia.gurumail.MainActivity;


public final class ActivityLayoutListener implements android.view.View.OnLayoutChangeListener {
    public final MainActivity activity;

    public ActivityLayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        MainActivity activity = this.activity;
        activity.updateBottomMargin();
        activity.updateScrollToTopVisibility();
    }
}
