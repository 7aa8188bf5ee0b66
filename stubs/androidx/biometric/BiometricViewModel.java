// Stand-in for AndroidX BiometricViewModel: the prompt's state shared by the activity and BiometricFragment (d executor, e callback, f prompt info, g crypto object, k negative text, n awaiting result, p delaying prompt).
package androidx.biometric;

import java.util.concurrent.Executor;

import javax.crypto.Cipher;

public final class BiometricViewModel {
    public Executor d;
    public k1.UnlockListener e;
    public s_2 f;
    public Cipher g;
    public String k;
    public boolean n;
    public boolean p;
}
