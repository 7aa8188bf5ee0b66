// Stand-in for AndroidX BiometricPrompt.PromptInfo (s_2): title, description, negative text, device-credential flag and allowed authenticators.
package androidx.biometric;

import security.AuthenticatorRules;

public final class s_2 {
    public final CharSequence title;
    public final CharSequence description;
    public final CharSequence negativeText;
    public final boolean deviceCredentialAllowed;
    public final int authenticators;

    public s_2(String title, String description, String negativeText, boolean deviceCredentialAllowed, int authenticators) {
        this.title = title;
        this.description = description;
        this.negativeText = negativeText;
        this.deviceCredentialAllowed = deviceCredentialAllowed;
        this.authenticators = authenticators;
    }

    // the authenticators in force: the given set, else weak biometrics, plus the device credential when allowed
    public final int allowedAuthenticators() {
        if (authenticators != 0) {
            return authenticators;
        }
        return deviceCredentialAllowed ? 255 | AuthenticatorRules.DEVICE_CREDENTIAL : 255;
    }
}
