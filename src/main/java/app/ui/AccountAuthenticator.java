/*
 * Supplies JavaMail with login credentials, preferring the SMTP login from the server settings
 * over the account user name; the stored password goes with either.
 */
package app.ui;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public final class AccountAuthenticator extends Authenticator {
    public final ServerSettings config;
    public final String defaultUser;
    public final String password;

    public AccountAuthenticator(String user, String password, ServerSettings config) {
        this.config = config;
        this.defaultUser = user;
        this.password = password;
    }

    @Override
    public final PasswordAuthentication getPasswordAuthentication() {
        String token;
        // The fallback happens only when smtpLogin is null; any non-null value is used exactly as
        // set.
        return new PasswordAuthentication((token = config.smtpLogin) != null ? token : defaultUser, password);
    }
}
