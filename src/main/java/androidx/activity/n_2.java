package androidx.activity;

import android.window.OnBackInvokedCallback;

import com.rallavia.gurumail.MainActivity;

public final class n_2 implements OnBackInvokedCallback {
    public final int mode;
    public final MainActivity activity;

    public n_2(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onBackInvoked() {
        switch (this.mode) {
            default:
                this.activity.handleBackRequest();
                return;
        }
    }
}
