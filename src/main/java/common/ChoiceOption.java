package common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallavia.gurumail.MainActivity;

public final class ChoiceOption extends BroadcastReceiver {
    public final int mode;
    public final MainActivity activity;

    public ChoiceOption(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            default:
                // "<package>.ROUTED": sorting rules moved messages on the server; reload the list on screen
                MainActivity activity = this.activity;
                if (activity.attachmentsReady && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.refreshMailbox();
                }
                return;
        }
    }
}
