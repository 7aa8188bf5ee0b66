// Stand-in for AndroidX biometric's prompt runnables (n_2): mode 0 shows the prompt; 1/2/3 hand success/failure/error to the client callback.
package androidx.biometric;

import k1.UnlockListener;

public final class n_2 implements Runnable {
    public final BiometricFragment fragment;
    public final int mode;

    public n_2(BiometricFragment fragment) {
        this(fragment, 0);
    }

    public n_2(BiometricFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            fragment.X();
            return;
        }
        UnlockListener callback = fragment.U.e;
        if (callback == null) {
            return;
        }
        switch (mode) {
            case 1:
                callback.onSucceeded();
                return;
            case 2:
                callback.onFailed();
                return;
            default:
                callback.onError();
                return;
        }
    }
}
