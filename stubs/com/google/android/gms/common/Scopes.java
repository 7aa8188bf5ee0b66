// Stand-in for Play services' Scopes: the OpenID scope names.
package com.google.android.gms.common;

public final class Scopes {
    public static final String OPEN_ID = "openid";
    public static final String EMAIL = "email";
    public static final String PROFILE = "profile";
}
