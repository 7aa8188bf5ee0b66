// Stand-in for AndroidX BiometricFragment, the biometric prompt of a device: it shows (X()) and then waits until a run or a test answers it with succeed()/fail()/cancel()/error() (or the app leaves the screen: error 5); the answer reaches the caller's callback (U.e) through its executor (U.d).
package androidx.biometric;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import biometric.BiometricAuthenticator;
import security.AuthenticatorRules;

public class BiometricFragment extends Fragment implements o_2 {

    public static final int ERROR_CANCELED = 5;
    public static final int ERROR_USER_CANCELED = 10;

    // the prompt on screen, waiting for an answer (null when none)
    public static volatile BiometricFragment shown;

    public BiometricViewModel U;
    public final Handler T = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(FragmentActivity activity) {
        super.onAttach(activity);
        U = (BiometricViewModel) new BiometricAuthenticator(activity).getViewModel(BiometricViewModel.class);
    }

    @Override
    public void onDetach() {
        if (shown == this) {
            shown = null;
        }
        super.onDetach();
    }

    // like a device's prompt, it goes away with an error when the app leaves the screen (not on a configuration change)
    @Override
    public void onStop() {
        super.onStop();
        if (shown == this && !activity.isChangingConfigurations()) {
            T(ERROR_CANCELED, "Authentication canceled.");
        }
    }

    // isManagingDeviceCredentialButton(): on API 28 and lower the prompt has no device-credential button of its own
    public final boolean Q() {
        return Build.VERSION.SDK_INT <= 28 && U.f != null
                && AuthenticatorRules.isDeviceCredentialAllowed(U.f.allowedAuthenticators());
    }

    // launchConfirmCredentialActivity(): the device's credential screen; here it is the same waiting prompt
    public final void S() {
        X();
    }

    // showPromptForAuthentication(): the prompt is on screen until it is answered
    public final void X() {
        if (m() == null) {
            Log.e("BiometricFragment", "Not showing prompt. Fragment was detached.");
            return;
        }
        U.p = false;
        shown = this;
    }

    // the user's biometric was accepted
    public final void a() {
        dismiss();
        deliver(1);
    }

    // the biometric was not recognised: the prompt stays on screen
    public final void b() {
        deliver(2);
    }

    @Override
    public final void T(int errorCode, CharSequence errString) {
        Log.w("BiometricFragment", "Authentication error " + errorCode + ": " + errString);
        dismiss();
        deliver(3);
    }

    public final void dismiss() {
        U.n = false;
        if (shown == this) {
            shown = null;
        }
        if (manager != null) {
            manager.remove(this);
        }
    }

    public final void deliver(int mode) {
        n_2 result = new n_2(this, mode);
        if (U.d != null) {
            U.d.execute(result);
        } else {
            T.post(result);
        }
    }

    // Hooks for a run or a test: answer the prompt on screen. Each returns false when no prompt is waiting.
    public static boolean succeed() {
        BiometricFragment fragment = shown;
        if (fragment == null) {
            return false;
        }
        fragment.a();
        return true;
    }

    public static boolean fail() {
        BiometricFragment fragment = shown;
        if (fragment == null) {
            return false;
        }
        fragment.b();
        return true;
    }

    public static boolean cancel() {
        return error(ERROR_USER_CANCELED, "Authentication canceled by user.");
    }

    public static boolean error(int errorCode, CharSequence errString) {
        BiometricFragment fragment = shown;
        if (fragment == null) {
            return false;
        }
        fragment.T(errorCode, errString);
        return true;
    }
}
