// Stand-in for AppAuth's AuthorizationResponse: read from the redirect intent (extra EXTRA_RESPONSE, JSON {"request":{clientId, redirectUri, nonce, codeVerifier}, "code"}); createTokenExchangeRequest() = the code-for-token request.
package net.openid.appauth;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthorizationResponse {
    public static final String EXTRA_RESPONSE = "net.openid.appauth.AuthorizationResponse";
    public final AuthorizationRequest request;
    public final String authorizationCode;

    public AuthorizationResponse(AuthorizationRequest request, String authorizationCode) {
        this.request = request;
        this.authorizationCode = authorizationCode;
    }

    public static AuthorizationResponse fromIntent(Intent intent) {
        String data = intent.getStringExtra(EXTRA_RESPONSE);
        if (data == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            return new AuthorizationResponse(AuthorizationRequest.fromJson(json.getJSONObject("request")),
                    json.optString("code", null));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Intent contains malformed auth response", e);
        }
    }

    public final TokenRequest createTokenExchangeRequest() {
        AuthorizationRequest request = this.request;
        return new TokenRequest(request.clientId, request.redirectUri, this.authorizationCode, request.codeVerifier);
    }
}
