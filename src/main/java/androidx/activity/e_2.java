package androidx.activity;

import com.rallavia.gurumail.MainActivity;

public final class e_2 implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public e_2(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.mode) {
            default:
                // Refresh the open mailbox every two minutes while the app is in the foreground
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (activity.attachmentsReady) {
                    activity.refreshMailbox();
                }
                activity.mainHandler2.removeCallbacks(this);
                activity.mainHandler2.postDelayed(this, 120000L);
                return;
        }
    }
}
