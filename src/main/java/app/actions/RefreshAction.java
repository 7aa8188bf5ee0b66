package app.actions;

import android.view.View;

import com.rallavia.gurumail.MainActivity;

public final class RefreshAction implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final View[] holder;

    public RefreshAction(MainActivity activity, int mode, View[] holder) {
        this.mode = mode;
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default:
                // Refresh button of the conversation view
                this.activity.refreshChat(this.holder[0]);
                return;
        }
    }
}
