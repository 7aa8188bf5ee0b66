/*
 * Holds sign-in options read from a PairBuilder. The builder's first slot becomes the
 * refresh-token flag and its second slot becomes the server client id. A shared default instance
 * is built with only the flag set, to false. Equality and hashing depend only on the flag and the
 * client id, so two options built from equal builder values match.
 */
package app.auth;

import api.ApiOptions;

import common.Preconditions;

import shared.PairBuilder;

import java.util.Arrays;

public final class SignInOptions implements ApiOptions {
    public static final SignInOptions defaultOptions;
    public final boolean forceCodeForRefreshToken;
    public final String serverClientId;

    static {
        PairBuilder builder = new PairBuilder(0);
        builder.first = Boolean.FALSE;
        defaultOptions = new SignInOptions(builder);
    }

    /**
     * The casts are unchecked: first must be a non-null Boolean or unboxing throws, and second
     * must be a String or null.
     */
    public SignInOptions(PairBuilder builder) {
        this.forceCodeForRefreshToken = ((Boolean) builder.first).booleanValue();
        this.serverClientId = (String) builder.second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SignInOptions)) {
            return false;
        }
        SignInOptions signInOptions = (SignInOptions) obj;
        return Preconditions.equal(null, null) && this.forceCodeForRefreshToken == signInOptions.forceCodeForRefreshToken && Preconditions.equal(this.serverClientId, signInOptions.serverClientId);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{null, Boolean.valueOf(this.forceCodeForRefreshToken), this.serverClientId});
    }
}
