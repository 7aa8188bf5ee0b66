// Stand-in for AndroidX biometric's fake crypto object (API < 30, strong biometrics only): a Cipher on a fresh AES key, or null when none can be made.
package crypto;

import android.util.Log;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public final class CryptoObjectFactory {
    public static Cipher create() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, generator.generateKey());
            return cipher;
        } catch (GeneralSecurityException e) {
            Log.w("CryptoObjectFactory", "Failed to create fake crypto object.", e);
            return null;
        }
    }
}
