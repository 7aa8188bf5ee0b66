// Stand-in for Play services' identity AuthorizationRequest: the scopes an authorization asks for.
package com.google.android.gms.auth.api.identity;

import java.util.ArrayList;
import java.util.List;

public final class AuthorizationRequest {
    public final List requestedScopes;

    public AuthorizationRequest(List requestedScopes) {
        this.requestedScopes = requestedScopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public List requestedScopes = new ArrayList();

        public final Builder setRequestedScopes(List scopes) {
            this.requestedScopes = new ArrayList(scopes);
            return this;
        }

        public final AuthorizationRequest build() {
            return new AuthorizationRequest(this.requestedScopes);
        }
    }
}
