// Stand-in for AppAuth's AuthorizationService: no provider is reachable and no real token is made; performTokenRequest waits in `pending` until a run completes it (with the run's own tokens) or cancels it; the callback then runs on the main thread.
package net.openid.appauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class AuthorizationService {
    public static final ArrayList pending = new ArrayList();
    public final Context context;

    public AuthorizationService(Context context) {
        this.context = context;
    }

    public final void performTokenRequest(TokenRequest request, TokenResponseCallback callback) {
        synchronized (pending) {
            pending.add(new TokenCall(request, callback));
        }
    }

    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException exception);
    }

    /** A token request waiting for a run: complete(...) or cancel() answers it once, on the main thread. */
    public static final class TokenCall implements Runnable {
        public final TokenRequest request;
        public final TokenResponseCallback callback;
        public TokenResponse response;
        public AuthorizationException exception;

        public TokenCall(TokenRequest request, TokenResponseCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        public final void complete(String accessToken, String refreshToken, String idToken, long expiresAt) {
            this.response = new TokenResponse(this.request, accessToken, refreshToken, idToken, expiresAt);
            answer();
        }

        public final void cancel() {
            this.exception = new AuthorizationException(0, 1, null, "User cancelled flow");
            answer();
        }

        public final void answer() {
            synchronized (pending) {
                pending.remove(this);
            }
            new Handler(Looper.getMainLooper()).post(this);
        }

        @Override
        public final void run() {
            this.callback.onTokenRequestCompleted(this.response, this.exception);
        }
    }
}
