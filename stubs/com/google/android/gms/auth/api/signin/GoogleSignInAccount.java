// Stand-in for Play services' GoogleSignInAccount: only the type is named (a field of SignInResult); no sign-in here makes one.
package com.google.android.gms.auth.api.signin;

import android.os.Parcelable;

public abstract class GoogleSignInAccount implements Parcelable {
}
