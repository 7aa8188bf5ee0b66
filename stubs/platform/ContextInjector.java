// Stand-in for AndroidX biometric's context injector (R8-merged, kind 1): hands BiometricAuthenticator the device's biometric manager and keyguard.
package platform;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;

public final class ContextInjector {
    public final Context context;
    public final int kind;

    public ContextInjector(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    public final BiometricManager biometricManager() {
        return Build.VERSION.SDK_INT >= 29 ? context.getSystemService(BiometricManager.class) : null;
    }

    public final boolean isDeviceSecured() {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isDeviceSecure();
    }
}
