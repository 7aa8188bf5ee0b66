// Stand-in for AppAuth's AuthorizationRequest: the request an authorization response answers (client, redirect, nonce, PKCE verifier).
package net.openid.appauth;

import org.json.JSONObject;

public final class AuthorizationRequest {
    public final String clientId;
    public final String redirectUri;
    public final String nonce;
    public final String codeVerifier;

    public AuthorizationRequest(String clientId, String redirectUri, String nonce, String codeVerifier) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.nonce = nonce;
        this.codeVerifier = codeVerifier;
    }

    public static AuthorizationRequest fromJson(JSONObject json) {
        return new AuthorizationRequest(json.optString("clientId", null), json.optString("redirectUri", null),
                json.optString("nonce", null), json.optString("codeVerifier", null));
    }
}
