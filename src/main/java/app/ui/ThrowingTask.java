/*
 * Single-method task contract whose run may throw the checked exceptions of I/O, key store,
 * cipher, mail and JSON work, so an implementation such as MessageIdFetcher can let any of them
 * through.
 */
package app.ui;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.mail.MessagingException;

import org.json.JSONException;

public interface ThrowingTask {
    /**
     * Checked exceptions outside this list cannot escape an implementation. Unchecked exceptions
     * are not restricted.
     */
    public void run() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, MessagingException, JSONException;
}
