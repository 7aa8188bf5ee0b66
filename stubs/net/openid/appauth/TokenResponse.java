// Stand-in for AppAuth's TokenResponse: the tokens a token request was answered with.
package net.openid.appauth;

public final class TokenResponse {
    public final TokenRequest request;
    public final String accessToken;
    public final String refreshToken;
    public final String idToken;
    public final Long accessTokenExpirationTime;

    public TokenResponse(TokenRequest request, String accessToken, String refreshToken, String idToken,
            Long accessTokenExpirationTime) {
        this.request = request;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.idToken = idToken;
        this.accessTokenExpirationTime = accessTokenExpirationTime;
    }
}
