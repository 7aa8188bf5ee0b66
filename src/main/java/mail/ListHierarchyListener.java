package mail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

// Themes the rows a dialog's list adds while scrolling (as widget.ListViewRunnable 8 does for the first rows).
public final class ListHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    public final MainActivity activity;

    public ListHierarchyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        MainActivity.applyTextColor(child, MainActivity.contrastingTextColor(activity.dialogColor));
        if (child instanceof TextView) activity.applyTypeface((TextView) child, false);
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
    }
}
