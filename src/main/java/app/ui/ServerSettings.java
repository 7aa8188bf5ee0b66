package app.ui;

public final class ServerSettings {

    public final String host;
    public final String username;
    public final int port;
    public final String password;
    public final int security;
    public final boolean useSsl;
    public final boolean stripDomain;
    public final String displayName;
    public final String authToken;
    public final String refreshToken;
    public final boolean allowInsecure;

    public ServerSettings(String host, String username, String password, int security, boolean useSsl, boolean stripDomain) {
        this(host, username, 993, password, security, useSsl, stripDomain, null, null, null, false);
    }

    public ServerSettings(String host, String username, int port, String password, int security, boolean useSsl, boolean stripDomain, String displayName, String authToken, String refreshToken, boolean allowInsecure) {
        this.host = host;
        this.username = username;
        this.port = port;
        this.password = password;
        this.security = security;
        this.useSsl = useSsl;
        this.stripDomain = stripDomain;
        this.displayName = displayName;
        this.authToken = authToken;
        this.refreshToken = refreshToken;
        this.allowInsecure = allowInsecure;
    }

    public final String toLoginName(String email) {
        if (displayName != null) return displayName;
        if (stripDomain) {
            return email.substring(0, email.indexOf('@'));
        }
        return email;
    }

}
