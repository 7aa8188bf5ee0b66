/*
 * Runnable that restores the message list's vertical scroll position after a load. It scrolls only
 * if the activity's loadGeneration still equals the captured requestId and attachmentsReady is
 * set, so a posting left over from an earlier load does nothing.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

public final class ScrollIfCurrentRunnable
implements Runnable {
    public final MainActivity activity;
    public final int mode;
    public final int requestId;
    public final int scrollY;

    public ScrollIfCurrentRunnable(MainActivity mainActivity, int requestId, int scrollY, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.requestId = requestId;
        this.scrollY = scrollY;
    }

    @Override
    public final void run() {
        // Both branches run the same check and scroll, so mode does not change the outcome.
        switch (this.mode) {
            case 0: {
                MainActivity mainActivity = this.activity;
                int requestId = this.requestId;
                int scrollY = this.scrollY;
                if (mainActivity.loadGeneration == requestId && mainActivity.attachmentsReady) {
                    // The horizontal position is always reset to 0.
                    mainActivity.messageListView.scrollTo(0, scrollY);
                }
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                int requestId = this.requestId;
                int scrollY = this.scrollY;
                if (mainActivity.loadGeneration == requestId && mainActivity.attachmentsReady) {
                    mainActivity.messageListView.scrollTo(0, scrollY);
                }
                return;
            }
        }
    }
}
