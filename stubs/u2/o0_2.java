// Stand-in for Play services' Identity.getAuthorizationClient (u2.o0_2.a): the authorization client of a context.
package u2;

import android.content.Context;

import auth.SignInClient;

public final class o0_2 {
    public static SignInClient a(Context context) {
        return new SignInClient(context, new signin.SignInOptions());
    }
}
