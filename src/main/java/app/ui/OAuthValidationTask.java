package app.ui;

import app.auth.OAuthProviderConfig;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.atomic.AtomicReference;

import javax.mail.Store;

/** After an OAuth sign-in: verifies the e-mail address, checks IMAP with XOAUTH2, saves the account and opens its inbox. */
public final class OAuthValidationTask implements Runnable {
    public final MainActivity activity;
    public final OAuthProviderConfig config;
    public final String accessToken;
    public final String refreshToken;
    public final String idToken;
    public final String nonce;
    public final long expiresAt;

    public OAuthValidationTask(MainActivity activity, OAuthProviderConfig config, String accessToken, String refreshToken, String idToken, String nonce, long expiresAt) {
        this.activity = activity;
        this.config = config;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.idToken = idToken;
        this.nonce = nonce;
        this.expiresAt = expiresAt;
    }

    @Override
    public final void run() {
        String email = null;
        try {
            OAuthTokens.appContext = activity.getApplicationContext();
            email = OAuthTokens.fetchVerifiedEmail(config.provider, accessToken, idToken, nonce).trim().toLowerCase(java.util.Locale.ROOT);
            OAuthToken token = new OAuthToken(config.provider, accessToken, refreshToken, "", expiresAt, config.redirectUri);
            OAuthTokens.tokenCache.put(OAuthTokens.normalizeAccountKey(email), token);
            ServerSettings settings = AttachmentWriter.loadSettings(email);
            Store store = AttachmentWriter.openStore(settings, AttachmentWriter.imapProperties(20000), email);
            try {
                AttachmentWriter.connectStore(store, settings, email, accessToken);
            } finally {
                AttachmentWriter.closeQuietly(store);
            }
            activity.accountStore.saveOAuthToken(email, token);
            activity.accountStore.saveAccount(email, accessToken);
            AtomicReference inbox = new AtomicReference(activity.accountStore.listMessages(email, "INBOX"));
            activity.runOnUiThread(new FolderLoadRunnable(activity, email, accessToken, inbox, 0));
        } catch (Exception e) {
            if (email != null) OAuthTokens.tokenCache.remove(OAuthTokens.normalizeAccountKey(email));
            activity.runOnUiThread(new AuthErrorDisplay(activity, e, 1));
        }
    }
}
