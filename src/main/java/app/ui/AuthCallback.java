package app.ui;

import app.auth.OAuthProviderConfig;

import com.rallavia.gurumail.MainActivity;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

// Answer of the AppAuth token request (Microsoft, Yahoo, AOL) started by handleUnifiedOAuthResult.
public final class AuthCallback implements AuthorizationService.TokenResponseCallback {
    public final MainActivity activity;
    public final OAuthProviderConfig config;
    public final String email;
    public final String nonce;

    public AuthCallback(MainActivity activity, OAuthProviderConfig config, String email, String nonce) {
        this.activity = activity;
        this.config = config;
        this.email = email;
        this.nonce = nonce;
    }

    @Override
    public final void onTokenRequestCompleted(TokenResponse response, AuthorizationException exception) {
        MainActivity activity = this.activity;
        String accessToken = response == null ? null : response.accessToken;
        if (accessToken == null || accessToken.isEmpty()) {
            activity.handleLoginError(exception != null ? exception
                    : new IllegalStateException("Il provider non ha restituito un token di accesso."));
            return;
        }
        Long expiration = response.accessTokenExpirationTime;
        long expiresAt = expiration != null ? expiration : System.currentTimeMillis() + 3600000L;
        OAuthValidationTask task = new OAuthValidationTask(activity, config, accessToken, response.refreshToken,
                response.idToken, nonce, expiresAt);
        new Thread(task, "GuruMail-oauth-validation").start();
    }
}
