package app.ui;

import android.content.SharedPreferences;

import java.util.Locale;

// Per-account rate-limit/backoff state (prefs "rate_limits", keys "<account>_<name>"); removed with the account.
public final class RateLimitRule {
    public static SharedPreferences getRateLimitPrefs() {
        // the application context MailStore publishes when it is created
        return OAuthTokens.appContext.getSharedPreferences("rate_limits", 0);
    }

    public static String prefixedKey(String account, String name) {
        return account.trim().toLowerCase(Locale.ROOT) + "_" + name;
    }
}
