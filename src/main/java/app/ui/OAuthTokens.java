/*
 * Keeps an OAuth access token per account and checks which email address a provider sign-in
 * belongs to. getAccessToken reads the in-memory cache. When a token is within 90 seconds of
 * expiry, it refreshes the token under a class-wide lock, through a Google authorization request
 * or by posting the refresh token to the Microsoft, Yahoo or AOL token endpoint. The new token
 * goes back into the cache and, when appContext is set, into MailStore. fetchVerifiedEmail checks
 * a Microsoft ID token's RS256 signature against keys cached by key id, or asks the other
 * providers' userinfo endpoints for a verified address.
 */
package app.ui;

import android.content.Context;
import android.util.Base64;

import app.auth.model.SignInResult;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class OAuthTokens {
    /**
     * Needed for the Google refresh and for saving refreshed tokens; volatile so a value set on
     * one thread is visible to the threads that refresh.
     */
    public static volatile Context appContext;
    public static final ConcurrentHashMap<String, OAuthToken> tokenCache = new ConcurrentHashMap<>();

    /**
     * RSA verification keys keyed by the ID token header's kid, so the key set is downloaded only
     * for a key id not yet seen.
     */
    public static final ConcurrentHashMap<String, PublicKey> microsoftKeyCache =
            new ConcurrentHashMap<>();

    /**
     * Returns a usable access token, refreshing first when needed; a token with expiresAt of zero
     * or less is returned without refresh. Declares no checked exceptions, yet
     * AuthenticationFailedException, IOException and others can still escape through the catch-all
     * below.
     */
    public static String getAccessToken(String accountKey) {
        try {
            OAuthToken token = findStoredToken(accountKey);
            // A missing entry or empty access token means the user must sign in again; no refresh
            // is attempted.
            if (token == null || token.accessToken.isEmpty())
                throw new javax.mail.AuthenticationFailedException("OAuth access token unavailable; sign in again");
            // Refresh when the token expires within the next 90 seconds.
            if (token.expiresAt > 0 && token.expiresAt < System.currentTimeMillis() + 90_000L) {
                // Only one refresh runs at a time across all accounts. The cache is read again
                // inside the lock, so a thread that waited while another refreshed the same
                // account reuses that result instead of spending the refresh token twice.
                synchronized (OAuthTokens.class) {
                    OAuthToken latest = findStoredToken(accountKey);
                    // Same freshness test as outside the lock: with now = 1,000,000 ms the limit
                    // is 1,090,000, so expiresAt 1,095,000 is reused and 1,085,000 is refreshed.
                    if (latest != null && latest.expiresAt > System.currentTimeMillis() + 90_000L) {
                        token = latest;
                    } else {
                        // Form body shared by the token-endpoint branches; the Google branch does
                        // not send it.
                        String body = "grant_type=refresh_token&refresh_token="
                                + URLEncoder.encode(token.refreshToken, "UTF-8");
                        if ("google".equals(token.provider)) {
                            if (OAuthTokens.appContext == null)
                                throw new javax.mail.AuthenticationFailedException(
                                        "Google non è inizializzato; accedi di nuovo.");
                            // Google renewal asks again for OpenID, email, profile and full mail
                            // scopes instead of using a refresh token.
                            AuthorizationRequest refreshRequest =
                                    AuthorizationRequest
                                            .builder()
                                            .setRequestedScopes(Arrays.asList(new Scope(Scopes.OPEN_ID),
                                                    new Scope(Scopes.EMAIL), new Scope(Scopes.PROFILE),
                                                    new Scope("https://mail.google.com/")))
                                            .build();
                            try {
                                SignInResult result =
                                        (SignInResult) u2.h0_2.a(u2.o0_2.a(OAuthTokens.appContext)
                                                .c(refreshRequest));
                                // A non-null pending intent is treated like a missing token: the
                                // account has to be reconnected.
                                if (result.pendingIntent != null || result.accessToken == null ||
                                        result.accessToken.isEmpty())
                                    throw new javax.mail.AuthenticationFailedException(
                                            "Ricollega l’account Google per rinnovare l’autorizzazione alla posta.");
                                // Google tokens get an empty refresh token and a fixed expiry one
                                // hour (3,600,000 ms) from now.
                                token = new OAuthToken("google", result.accessToken, "", token.clientId,
                                        System.currentTimeMillis() + 3_600_000L, "");
                                // The cache uses the normalized key while MailStore receives
                                // accountKey as passed in.
                                tokenCache.put(normalizeAccountKey(accountKey), token);
                                // Read once into a local so the null check and the use see the
                                // same value.
                                Context context = OAuthTokens.appContext;
                                if (context != null)
                                    new MailStore(context).saveOAuthToken(accountKey, token);
                            } catch (javax.mail.AuthenticationFailedException ex) {
                                // Rethrown as is so the generic handler below does not wrap its
                                // message a second time.
                                throw ex;
                            } catch (Exception ex) {
                                // Any other failure of the request becomes an authentication
                                // failure that carries the original message.
                                throw new javax.mail.AuthenticationFailedException(
                                        "Impossibile rinnovare il token Google. Ricollega l’account: " +
                                                ex.getMessage());
                            }
                        } else {
                            String endpoint;
                            if ("microsoft".equals(token.provider)) {
                                endpoint = "https://login.microsoftonline.com/common/oauth2/v2.0/token";
                                // Microsoft's refresh repeats the client id and the
                                // offline_access, IMAP and SMTP scopes.
                                body += "&client_id=" + URLEncoder.encode(token.clientId, "UTF-8") +
                                        "&scope=" + URLEncoder.encode("offline_access "
                                        + "https://outlook.office.com/IMAP.AccessAsUser.All "
                                        + "https://outlook.office.com/SMTP.Send", "UTF-8");
                            } else if ("yahoo".equals(token.provider) ||
                                    "aol".equals(token.provider)) {
                                // Yahoo and AOL share one request shape and differ only in host;
                                // both also send the stored redirect URI.
                                endpoint = "yahoo".equals(token.provider)
                                        ? "https://api.login.yahoo.com/oauth2/get_token"
                                        : "https://api.login.aol.com/oauth2/get_token";
                                body += "&client_id=" + URLEncoder.encode(token.clientId, "UTF-8") +
                                        "&redirect_uri=" + URLEncoder.encode(token.redirectUri, "UTF-8");
                            } else {
                                // Thrown before any connection is opened.
                                throw new javax.mail.AuthenticationFailedException(
                                        "Provider OAuth non supportato");
                            }
                            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
                            connection.setRequestMethod("POST");
                            // 12 s to connect and 15 s per read, so a stalled endpoint fails the
                            // call rather than holding the class lock indefinitely.
                            connection.setConnectTimeout(12000);
                            connection.setReadTimeout(15000);
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Content-Type",
                                    "application/x-www-form-urlencoded; charset=utf-8");
                            // Closing the output stream completes the request body before the
                            // response code is read.
                            try (OutputStream output = connection.getOutputStream()) {
                                output.write(body.getBytes(StandardCharsets.UTF_8));
                            }
                            try {
                                int status = connection.getResponseCode();
                                // Non-2xx replies are read from the error stream so the provider's
                                // JSON error field can be reported; a null stream leaves only the
                                // status.
                                InputStream stream = status >= 200 && status < 300 ? connection.getInputStream()
                                        : connection.getErrorStream();
                                if (stream == null)
                                    throw new IOException("OAuth token endpoint HTTP " + status);
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                try (InputStream input = stream) {
                                    byte[] buffer = new byte[4096];
                                    int total = 0;
                                    for (int read; (read = input.read(buffer)) != -1; ) {
                                        total += read;
                                        // The size check runs before the chunk is kept, so at most
                                        // 65,536 bytes are buffered before an IOException ends the
                                        // read.
                                        if (total > 64 * 1024)
                                            throw new IOException("OAuth response too large");
                                        bytes.write(buffer, 0, read);
                                    }
                                }
                                JSONObject data =
                                        new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                                // Success needs both a 2xx status and a non-empty access_token; a
                                // body that is not JSON fails earlier with JSONException.
                                if (status < 200 || status >= 300 ||
                                        data.optString("access_token").isEmpty())
                                    throw new javax.mail.AuthenticationFailedException(
                                            "OAuth refresh failed for " + token.provider + ": " +
                                                    data.optString("error", "HTTP " + status));
                                // When the response omits refresh_token, the previous one is kept.
                                String refreshToken = data.optString("refresh_token", token.refreshToken);
                                // Expiry is now plus expires_in seconds, defaulting to 3600 and
                                // never below 60: expires_in 30 gives 60,000 ms, 3600 gives
                                // 3,600,000 ms.
                                token = new OAuthToken(token.provider, data.getString("access_token"),
                                        refreshToken, token.clientId, System.currentTimeMillis() +
                                        Math.max(60, data.optLong("expires_in", 3600)) * 1000L, "");
                                tokenCache.put(normalizeAccountKey(accountKey), token);
                                Context context = OAuthTokens.appContext;
                                if (context != null)
                                    new MailStore(context).saveOAuthToken(accountKey, token);
                            } finally {
                                // Runs on both success and failure paths.
                                connection.disconnect();
                            }
                        }
                    }
                }
            }
            // Either the original token, when it had no expiry or was still fresh, or the
            // refreshed one.
            return token.accessToken;
        } catch (Throwable thrown) {
            // Every failure, checked or not, leaves with its original type and message.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads only the in-memory cache, never MailStore.
     */
    public static OAuthToken findStoredToken(String accountKey) {
        return tokenCache.get(normalizeAccountKey(accountKey));
    }

    public static String normalizeAccountKey(String accountKey) {
        // Locale.ROOT keeps lowercasing independent of the device locale; a null key throws
        // NullPointerException.
        return accountKey.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns the email address the provider vouches for. Microsoft is checked offline from the ID
     * token, the others through their userinfo endpoint with the access token. Any rejection is an
     * AuthenticationFailedException.
     */
    public static String fetchVerifiedEmail(String provider, String token, String idToken, String nonce) throws IOException, java.security.InvalidKeyException, java.security.NoSuchAlgorithmException, java.security.SignatureException, java.security.spec.InvalidKeySpecException, javax.mail.AuthenticationFailedException, org.json.JSONException {
        if ("microsoft".equals(provider)) {
            if (idToken == null || idToken.isEmpty())
                throw new javax.mail.AuthenticationFailedException("Microsoft non ha restituito un ID token");
            // A JWT has header, payload and signature segments joined by dots; split takes a
            // regex, hence the escaped dot.
            String[] parts = idToken.split("\\.");
            if (parts.length != 3)
                throw new javax.mail.AuthenticationFailedException("ID token Microsoft non valido");
            // JWT segments are base64url without padding, which is what these decode flags expect.
            JSONObject header =
                    new JSONObject(new String(Base64.decode(parts[0], Base64.URL_SAFE | Base64.NO_PADDING |
                            Base64.NO_WRAP), StandardCharsets.UTF_8));
            // Any other alg, including none, is rejected before a key is looked up.
            if (!"RS256".equals(header.optString("alg")))
                throw new javax.mail.AuthenticationFailedException(
                        "Firma ID token Microsoft non supportata");
            String keyId = header.optString("kid");
            // A cached key skips the network; a miss downloads the whole key set.
            PublicKey publicKey = microsoftKeyCache.get(keyId);
            if (publicKey == null) {
                HttpsURLConnection connection =
                        (HttpsURLConnection) new URL("https://login.microsoftonline.com/common/discovery/v2.0/keys").openConnection();
                connection.setConnectTimeout(12000);
                connection.setReadTimeout(15000);
                connection.setRequestProperty("Accept", "application/json");
                try {
                    if (connection.getResponseCode() != 200)
                        throw new javax.mail.AuthenticationFailedException(
                                "Chiavi di verifica Microsoft non disponibili");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InputStream input = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        int total = 0;
                        for (int read; (read = input.read(buffer)) != -1; ) {
                            total += read;
                            // The key set is capped at 256 KiB, checked before each chunk is kept.
                            if (total > 256 * 1024) throw new IOException("JWKS troppo grande");
                            bytes.write(buffer, 0, read);
                        }
                    }
                    JSONArray keys =
                            new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).optJSONArray("keys");
                    if (keys != null)
                        for (int index = 0; index < keys.length(); index++) {
                            JSONObject key = keys.getJSONObject(index);
                            // Only an RSA entry with the same kid is used; the first such entry
                            // wins.
                            if (keyId.equals(key.optString("kid")) && "RSA".equals(key.optString("kty"))) {
                                // Modulus and exponent are unsigned big-endian bytes; signum 1
                                // stops a leading high bit from making them negative.
                                BigInteger modulus =
                                        new BigInteger(1, Base64.decode(key.getString("n"),
                                                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
                                BigInteger exponent =
                                        new BigInteger(1, Base64.decode(key.getString("e"),
                                                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
                                publicKey = java.security.KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
                                break;
                            }
                        }
                    // An unknown kid fails here and nothing is cached.
                    if (publicKey == null)
                        throw new javax.mail.AuthenticationFailedException(
                                "Chiave firma Microsoft non trovata");
                } finally {
                    connection.disconnect();
                }
                // Cached only after a key was built, so a failed lookup downloads again next time.
                microsoftKeyCache.put(keyId, publicKey);
            }
            java.security.Signature signature = java.security.Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey);
            // The signature covers the header and payload segments exactly as received, joined by
            // a dot, not the decoded JSON.
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!signature.verify(Base64.decode(parts[2], Base64.URL_SAFE | Base64.NO_PADDING |
                    Base64.NO_WRAP)))
                throw new javax.mail.AuthenticationFailedException(
                        "Firma ID token Microsoft non valida");
            // The payload is decoded only after the signature check passes.
            JSONObject claims =
                    new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING |
                            Base64.NO_WRAP), StandardCharsets.UTF_8));
            String issuer = claims.optString("iss");
            String audience = claims.optString("aud");
            String tokenNonce = claims.optString("nonce");
            // JWT exp and nbf are in seconds, so milliseconds are converted.
            long now = System.currentTimeMillis() / 1000L;
            // The issuer must be a v2.0 tenant URL and the nonce must equal the one passed in, so
            // a null nonce fails. exp must be later than now, and nbf may be at most 60 s ahead:
            // with now 1000, nbf 1060 passes but 1061 fails.
            if (!issuer.matches("https://login\\.microsoftonline\\.com/[0-9a-fA-F-]+/v2\\.0") ||
                    !"".equals(audience) || nonce == null ||
                    !nonce.equals(tokenNonce) || claims.optLong("exp", 0) <= now ||
                    claims.optLong("nbf", 0) > now + 60)
                throw new javax.mail.AuthenticationFailedException(
                        "ID token Microsoft non valido o scaduto");
            // Prefers the email claim, falls back to preferred_username, and then to an empty
            // string that the pattern check rejects.
            String email = claims.optString("email", claims.optString("preferred_username", ""))
                    .trim();
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches())
                throw new javax.mail.AuthenticationFailedException(
                        "Microsoft non ha restituito un indirizzo email valido");
            return email;
        }
        String endpoint;
        // Each remaining provider maps to its userinfo endpoint; an unknown provider fails before
        // any connection.
        switch (provider) {
            case "google": endpoint = "https://openidconnect.googleapis.com/v1/userinfo"; break;
            case "microsoft":
                endpoint = "https://graph.microsoft.com/oidc/userinfo";
                break;
            case "yahoo": endpoint = "https://api.login.yahoo.com/openid/v1/userinfo"; break;
            case "aol": endpoint = "https://api.login.aol.com/openid/v1/userinfo"; break;
            default:
                throw new javax.mail.AuthenticationFailedException("OAuth provider non supportato");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
        connection.setConnectTimeout(12000);
        connection.setReadTimeout(15000);
        // Here token is the access token, sent as a bearer credential.
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setRequestProperty("Accept", "application/json");
        try {
            int status = connection.getResponseCode();
            // A non-2xx status fails without reading the body.
            if (status < 200 || status >= 300)
                throw new javax.mail.AuthenticationFailedException(
                        "Il provider non ha restituito il profilo account (HTTP " + status + ")");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream input = connection.getInputStream()) {
                byte[] buffer = new byte[2048];
                int total = 0;
                for (int read; (read = input.read(buffer)) != -1; ) {
                    total += read;
                    // The profile is capped at 32 KiB, checked before each chunk is kept.
                    if (total > 32 * 1024) throw new IOException("Profilo OAuth troppo grande");
                    bytes.write(buffer, 0, read);
                }
            }
            JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            String email = json.optString("email", json.optString("preferred_username", ""))
                    .trim();
            // A profile without email_verified passes; when present, it must be a value optBoolean
            // reads as true.
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches() ||
                    (json.has("email_verified") && !json.optBoolean("email_verified")))
                throw new javax.mail.AuthenticationFailedException(
                        "Il provider non ha confermato un indirizzo email valido");
            return email;
        } finally {
            // Runs on success and on every failure.
            connection.disconnect();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
