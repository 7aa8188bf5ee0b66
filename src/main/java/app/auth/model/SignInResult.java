/*
 * Holds the outcome of a sign-in as a parcelable value object with final fields: account name,
 * tokens, granted scopes, account object, pending intent and extras. Equality and hashing cover
 * all seven fields, and writeToParcel serializes them as numbered fields inside one enclosing
 * header.
 */
package app.auth.model;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import checks.Preconditions;

import parcelable.BaseParcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.ParcelWriter;

import parcels.CreatorFactory;

public final class SignInResult extends BaseParcelable {

    public static final Parcelable.Creator<SignInResult> CREATOR = new CreatorFactory(12);
    public final String accountName;
    public final String accessToken;
    public final String idToken;
    public final List grantedScopes;
    public final GoogleSignInAccount account;
    public final PendingIntent pendingIntent;
    public final Bundle extras;

    public SignInResult(String accountName, String accessToken, String idToken, ArrayList grantedScopes, GoogleSignInAccount account, PendingIntent pendingIntent, Bundle extras) {
        this.accountName = accountName;
        this.accessToken = accessToken;
        this.idToken = idToken;
        // Only the scope list goes through checkNotNull; every other field is stored exactly as
        // given, null included.
        Preconditions.checkNotNull(grantedScopes);
        this.grantedScopes = grantedScopes;
        this.account = account;
        this.pendingIntent = pendingIntent;
        this.extras = extras;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof SignInResult)) {
            return false;
        }
        SignInResult result = (SignInResult) other;
        return Preconditions.equal(this.accountName, result.accountName)
                && Preconditions.equal(this.accessToken, result.accessToken)
                && Preconditions.equal(this.idToken, result.idToken)
                && Preconditions.equal(this.grantedScopes, result.grantedScopes)
                && Preconditions.equal(this.pendingIntent, result.pendingIntent)
                && Preconditions.equal(this.account, result.account)
                && Preconditions.equal(this.extras, result.extras);
    }

    @Override
    public final int hashCode() {
        // Hashes the same seven fields that equals compares, so equal results get equal hash
        // codes; the field order differs from equals, which does not affect that contract.
        return Arrays.hashCode(new Object[]{this.accountName, this.accessToken, this.idToken, this.grantedScopes, this.pendingIntent, this.account, this.extras});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Every field is tagged with a fixed number from 1 to 7, and the position returned by
        // beginHeader is handed to finishHeader after the last field, so all writes must stay
        // between those two calls.
        int headerPosition = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.accountName);
        ParcelWriter.writeString(parcel, 2, this.accessToken);
        ParcelWriter.writeString(parcel, 3, this.idToken);
        List list = this.grantedScopes;
        if (list != null) {
            // The scope list gets its own inner header with tag 4 and is written with
            // writeStringList, so its elements are written as strings.
            int innerHeader = ParcelWriter.beginHeader(parcel, 4);
            parcel.writeStringList(list);
            ParcelWriter.finishHeader(parcel, innerHeader);
        }
        ParcelWriter.writeParcelable(parcel, 5, this.account, flags);
        ParcelWriter.writeParcelable(parcel, 6, this.pendingIntent, flags);
        ParcelWriter.writeBundle(parcel, 7, this.extras);
        ParcelWriter.finishHeader(parcel, headerPosition);
    }
}
