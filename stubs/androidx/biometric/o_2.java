// Stand-in for AndroidX biometric's error path (o_2): T(errorCode, errString) ends the prompt with an error (implemented by BiometricFragment).
package androidx.biometric;

public interface o_2 {
    void T(int errorCode, CharSequence errString);
}
