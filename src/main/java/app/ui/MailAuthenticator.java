package app.ui;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Reads the config on every call instead of caching, so credentials reflect whatever the config
 * holds at authentication time.
 */
public final class MailAuthenticator extends Authenticator {

    public final AccountConfig config;

    public final String defaultUser;

    public final String defaultPassword;

    /**
     * Stores arguments as given, with no null checks.
     */
    public MailAuthenticator(AccountConfig config, String defaultUser, String defaultPassword) {
        this.config = config;
        this.defaultUser = defaultUser;
        this.defaultPassword = defaultPassword;
    }

    @Override
    public final PasswordAuthentication getPasswordAuthentication() {
        String user = config.sentFolder == null ? defaultUser : config.sentFolder;
        String password = config.draftsFolder == null ? defaultPassword : config.draftsFolder;
        return new PasswordAuthentication(user, password);
    }
}
