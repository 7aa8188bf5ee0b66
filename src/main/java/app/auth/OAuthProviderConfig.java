package app.auth;

// OAuth provider of a sign-in: name ("google", "microsoft", "yahoo", "aol") and redirect URI.
public final class OAuthProviderConfig {
    public final String provider;
    public final String redirectUri;
    public final int version;

    public OAuthProviderConfig(String provider, String redirectUri, int version) {
        this.provider = provider;
        this.redirectUri = redirectUri;
        this.version = version;
    }
}
