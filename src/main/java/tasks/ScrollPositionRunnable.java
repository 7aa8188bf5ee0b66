package tasks;

import android.widget.ScrollView;

import com.rallavia.gurumail.MainActivity;

public final class ScrollPositionRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final ScrollView view;

    public ScrollPositionRunnable(MainActivity activity, int mode, ScrollView view) {
        this.mode = mode;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default:
                // Put the sidebar back where it was (ScrollListener mode 1 keeps the position)
                this.view.scrollTo(0, this.activity.buttonColor);
                return;
        }
    }
}
