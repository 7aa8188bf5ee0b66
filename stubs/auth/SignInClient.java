// Stand-in for Play services' AuthorizationClient (auth.SignInClient): no Google account service here and no real token is made; c(request) answers later with the token a run has put in `granted`, else with a result that needs the user's consent (pendingIntent); getAccountFromIntent reads the result a consent screen returned in the intent.
package auth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.auth.model.SignInResult;
import app.tasks.TranslationTask;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;

import errors.ApiFailure;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class SignInClient {
    public static final String EXTRA_RESULT = "com.google.android.gms.auth.api.identity.AuthorizationResult";
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.api.identity.AUTHORIZE";
    // the access token a run grants to every authorization (null: the user has to consent first)
    public static volatile String granted;
    public final Context context;
    public final signin.SignInOptions options;

    public SignInClient(Context context, signin.SignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public final TranslationTask c(AuthorizationRequest request) {
        return new o3.TaskQueue().e(o3.m.INSTANCE, new Authorization(this, request));
    }

    public final SignInResult getAccountFromIntent(Intent data) throws ApiFailure {
        SignInResult result = data == null ? null : (SignInResult) data.getParcelableExtra(EXTRA_RESULT);
        if (result == null) {
            throw new ApiFailure(10, "No authorization result in the intent");
        }
        return result;
    }

    public static final class Authorization implements Callable {
        public final SignInClient client;
        public final AuthorizationRequest request;

        public Authorization(SignInClient client, AuthorizationRequest request) {
            this.client = client;
            this.request = request;
        }

        @Override
        public final Object call() {
            ArrayList scopes = new ArrayList();
            for (Object scope : this.request.requestedScopes) {
                scopes.add(scope.toString());
            }
            String token = granted;
            if (token != null) {
                return new SignInResult(null, token, null, scopes, null, null, null);
            }
            Context context = this.client.context;
            Intent consent = new Intent(ACTION_CONSENT).setPackage(context.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, consent, PendingIntent.FLAG_IMMUTABLE);
            return new SignInResult(null, null, null, new ArrayList(), null, pendingIntent, null);
        }
    }
}
