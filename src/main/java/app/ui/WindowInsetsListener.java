/*
 * Reacts to window insets by reading the system bar and display cutout sizes and applying them to
 * the activity's layout. It stores the bottom, left and right insets on the activity, pads the
 * content layout and the optional bottom bar, calls updateContentPadding, and sets the action bar
 * layout's margins to 16 dp plus each inset. It then posts a CloseDialogListener with kind 13 to
 * run later on the content layout's thread. The insets are returned unchanged.
 */
package app.ui;

import android.graphics.Insets;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public WindowInsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        int top;
        int bottom;
        int left;
        int right;
        // On API 30 and above a single Insets object covers the bars and the cutout. Older
        // versions read the system window insets and, from API 28, take per side the larger of
        // those and the cutout's safe inset.
        if (Build.VERSION.SDK_INT >= 30) {
            Insets system = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            top = system.top;
            bottom = system.bottom;
            left = system.left;
            right = system.right;
        } else {
            top = insets.getSystemWindowInsetTop();
            bottom = insets.getSystemWindowInsetBottom();
            left = insets.getSystemWindowInsetLeft();
            right = insets.getSystemWindowInsetRight();
            if (Build.VERSION.SDK_INT >= 28 && insets.getDisplayCutout() != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                top = Math.max(top, cutout.getSafeInsetTop());
                bottom = Math.max(bottom, cutout.getSafeInsetBottom());
                left = Math.max(left, cutout.getSafeInsetLeft());
                right = Math.max(right, cutout.getSafeInsetRight());
            }
        }
        // These are stored before updateContentPadding runs, which reads the activity state after
        // this point.
        activity.systemBottomInset = bottom;
        activity.systemLeftInset = left;
        activity.systemRightInset = right;
        ArrayList active = activity.activeCancels;
        // While activeCancels is non-empty, the bottom inset is left out of the padding of both
        // views.
        activity.contentLayout.setPadding(left, top, right, active.isEmpty() ? bottom : 0);
        if (activity.bottomBar != null) {
            activity.bottomBar.setPadding(left, top, 0, active.isEmpty() ? bottom : 0);
        }
        activity.updateContentPadding();
        FrameLayout.LayoutParams actionLp = (FrameLayout.LayoutParams) activity.actionBarLayout.getLayoutParams();
        activity.bottomInset = bottom;
        // For example, where dpToPx(16) returns 32 and the bottom inset is 48, the bottom margin
        // becomes 80 px.
        actionLp.bottomMargin = activity.dpToPx(16) + bottom;
        actionLp.leftMargin = activity.dpToPx(16) + left;
        actionLp.rightMargin = activity.dpToPx(16) + right;
        activity.actionBarLayout.setLayoutParams(actionLp);
        // Posting defers this work until after the current insets pass has finished.
        activity.contentLayout.post(new CloseDialogListener(activity, 13));
        return insets;
    }
}
