/*
 * Keeps views added to the watched ViewGroup in step with the activity's text color by applying
 * activity.textColor to each child as it is added; removals need no work.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import com.rallavia.gurumail.MainActivity;

public final class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
    public final MainActivity activity;

    public HierarchyChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        MainActivity.applyTextColor(child, activity.textColor);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {}
}
