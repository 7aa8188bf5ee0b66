/*
 * Holds immutable IMAP and SMTP connection settings for a provider, and derives the login name
 * from an email address.
 */
package app.ui;

public final class ServerSettings {

    public final String provider;
    public final String imapHost;
    public final int imapPort;
    public final String smtpHost;
    public final int smtpPort;
    public final boolean smtpStartTls;
    public final boolean loginIsLocalPart;
    public final String imapLogin;
    public final String smtpLogin;
    public final String smtpSecret;
    public final boolean imapStartTls;

    /**
     * Short form that uses IMAP port 993 without STARTTLS and leaves the fixed logins and the
     * secret null.
     */
    public ServerSettings(String provider, String imapHost, String smtpHost, int smtpPort, boolean smtpStartTls, boolean loginIsLocalPart) {
        this(provider, imapHost, 993, smtpHost, smtpPort, smtpStartTls, loginIsLocalPart, null, null, null, false);
    }

    public ServerSettings(String provider, String imapHost, int imapPort, String smtpHost, int smtpPort, boolean smtpStartTls, boolean loginIsLocalPart, String imapLogin, String smtpLogin, String smtpSecret, boolean imapStartTls) {
        this.provider = provider;
        this.imapHost = imapHost;
        this.imapPort = imapPort;
        this.smtpHost = smtpHost;
        this.smtpPort = smtpPort;
        this.smtpStartTls = smtpStartTls;
        this.loginIsLocalPart = loginIsLocalPart;
        this.imapLogin = imapLogin;
        this.smtpLogin = smtpLogin;
        this.smtpSecret = smtpSecret;
        this.imapStartTls = imapStartTls;
    }

    /**
     * A fixed imapLogin wins. Otherwise loginIsLocalPart returns the text before the first '@',
     * and without it the whole address is returned. With loginIsLocalPart set, the email must
     * contain '@': indexOf otherwise returns -1 and substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    public final String toLoginName(String email) {
        if (imapLogin != null) return imapLogin;
        if (loginIsLocalPart) {
            return email.substring(0, email.indexOf('@'));
        }
        return email;
    }

}
