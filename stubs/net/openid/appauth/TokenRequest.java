// Stand-in for AppAuth's TokenRequest: the authorization code to exchange for tokens.
package net.openid.appauth;

public final class TokenRequest {
    public final String clientId;
    public final String redirectUri;
    public final String authorizationCode;
    public final String codeVerifier;

    public TokenRequest(String clientId, String redirectUri, String authorizationCode, String codeVerifier) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.authorizationCode = authorizationCode;
        this.codeVerifier = codeVerifier;
    }
}
