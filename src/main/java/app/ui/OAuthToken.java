package app.ui;

import org.json.JSONException;
import org.json.JSONObject;

public final class OAuthToken {
    public final String provider;
    public final String accessToken;
    public final String refreshToken;
    public final String clientId;
    public final long expiresAt;
    public final String redirectUri;

    public OAuthToken(String provider, String accessToken, String refreshToken, String clientId, long expiresAt, String redirectUri) {
        this.provider = provider;
        this.accessToken = accessToken == null ? "" : accessToken;
        this.refreshToken = refreshToken == null ? "" : refreshToken;
        this.clientId = clientId == null ? "" : clientId;
        this.expiresAt = expiresAt;
        this.redirectUri = redirectUri == null ? "" : redirectUri;
    }

    public final JSONObject toJson() throws JSONException {
        return new JSONObject().put("provider", provider).put("accessToken", accessToken).put("refreshToken", refreshToken)
                .put("clientId", clientId).put("expiresAt", expiresAt).put("redirectUri", redirectUri);
    }

    public static OAuthToken fromJson(JSONObject json) {
        return new OAuthToken(json.optString("provider"), json.optString("accessToken"), json.optString("refreshToken"),
                json.optString("clientId"), json.optLong("expiresAt"), json.optString("redirectUri"));
    }
}
