// Stand-in for AppAuth's AuthorizationException: an authorization or token error, read from the redirect intent (extra EXTRA_EXCEPTION, JSON {type, code, error, errorDescription}).
package net.openid.appauth;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthorizationException extends Exception {
    public static final String EXTRA_EXCEPTION = "net.openid.appauth.AuthorizationException";
    public final int type;
    public final int code;
    public final String error;
    public final String errorDescription;

    public AuthorizationException(int type, int code, String error, String errorDescription) {
        super(errorDescription != null ? errorDescription : error);
        this.type = type;
        this.code = code;
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public static AuthorizationException fromIntent(Intent intent) {
        String data = intent.getStringExtra(EXTRA_EXCEPTION);
        if (data == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            return new AuthorizationException(json.optInt("type"), json.optInt("code"), json.optString("error", null),
                    json.optString("errorDescription", null));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Intent contains malformed exception data", e);
        }
    }
}
