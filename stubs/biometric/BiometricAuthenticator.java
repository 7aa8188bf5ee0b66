// Stand-in for AndroidX ViewModelProvider + BiometricManager (one class for biometric.* and auth.*): getViewModel() gives the activity's view model of a class; canAuthenticate() asks the device's platform BiometricManager (under Robolectric: ShadowBiometricManager, "available" (0) unless a test calls setCanAuthenticate(false)).
package biometric;

import android.hardware.biometrics.BiometricManager;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.v0_2;

import platform.ContextInjector;
import security.AuthenticatorRules;

public final class BiometricAuthenticator {
    public static final int BIOMETRIC_SUCCESS = 0;
    public static final int BIOMETRIC_ERROR_HW_UNAVAILABLE = 1;
    public static final int BIOMETRIC_ERROR_NO_HARDWARE = 12;

    public final v0_2 store;
    public final ContextInjector injector;

    public BiometricAuthenticator(FragmentActivity owner) {
        this.store = owner.getViewModelStore();
        this.injector = null;
    }

    public BiometricAuthenticator(ContextInjector injector) {
        this.store = null;
        this.injector = injector;
    }

    public final Object getViewModel(Class modelClass) {
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.getCanonicalName();
        Object model = store.get(key);
        if (modelClass.isInstance(model)) {
            return model;
        }
        try {
            model = modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
        store.put(key, model);
        return model;
    }

    public final int canAuthenticate(int authenticators) {
        BiometricManager manager = injector.biometricManager();
        if (Build.VERSION.SDK_INT >= 30) {
            return manager != null ? manager.canAuthenticate(authenticators) : BIOMETRIC_ERROR_HW_UNAVAILABLE;
        }
        boolean credentialAllowed = AuthenticatorRules.isDeviceCredentialAllowed(authenticators);
        if (credentialAllowed && injector.isDeviceSecured()) {
            return BIOMETRIC_SUCCESS;
        }
        if (manager != null) {
            return manager.canAuthenticate();
        }
        return BIOMETRIC_ERROR_NO_HARDWARE;
    }
}
