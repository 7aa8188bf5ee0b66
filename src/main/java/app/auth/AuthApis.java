/*
 * Builds the shared descriptor for the sign-in API once, when the class loads, from a new client
 * key and a client builder.
 */
package app.auth;

import api.ClientKey;
import shared.ApiDescriptor;

public abstract class AuthApis {
    public static final ApiDescriptor signInApi;

    static {
        ClientKey clientKey = new ClientKey();
        AuthClientBuilder clientBuilder = new AuthClientBuilder(1);
        signInApi = new ApiDescriptor("Auth.GOOGLE_SIGN_IN_API", clientBuilder, clientKey);
    }
}
