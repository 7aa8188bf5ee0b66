// Stand-in for AndroidX BiometricPrompt.AuthenticationCallback (k1.UnlockListener): the prompt's result, each a no-op unless overridden.
package k1;

public abstract class UnlockListener {
    public void onSucceeded() {
    }

    public void onFailed() {
    }

    public void onError() {
    }
}
