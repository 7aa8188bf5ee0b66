/*
 * Forwards a scroll event to MainActivity according to the mode fixed at construction; the
 * horizontal values are ignored in both modes.
 */
package app.ui;

import android.view.View;

import com.rallavia.gurumail.MainActivity;

/** Updates the scroll-to-top button, or records the current vertical scroll position. */
public final class ScrollListener implements View.OnScrollChangeListener
{
    public final int mode;
    public final MainActivity activity;

    public ScrollListener(MainActivity mainActivity, int mode)
    {
        super();
        this.mode = mode;
        activity = mainActivity;
    }

    @Override
    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        switch (mode) {
            case 0:
                activity.updateScrollToTopVisibility();
                break;
            default:
                // Any mode other than 0 stores the new vertical offset in buttonColor, overwriting
                // it on every scroll event.
                activity.buttonColor = scrollY;
                break;
        }
    }
}
