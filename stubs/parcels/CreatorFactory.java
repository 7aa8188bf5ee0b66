// Stand-in for the R8-merged Parcelable.Creator of Play services results (parcels.CreatorFactory): mode 12 reads an app.auth.model.SignInResult written by util.ParcelWriter.
package parcels;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.auth.model.SignInResult;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;

public final class CreatorFactory implements Parcelable.Creator {
    public final int mode;

    public CreatorFactory(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        String serverAuthCode = null;
        String accessToken = null;
        String idToken = null;
        ArrayList scopes = new ArrayList();
        GoogleSignInAccount account = null;
        PendingIntent pendingIntent = null;
        Bundle extras = null;
        ClassLoader loader = CreatorFactory.class.getClassLoader();
        parcel.readInt();
        int end = parcel.readInt() + parcel.dataPosition();
        while (parcel.dataPosition() < end) {
            int id = parcel.readInt();
            int fieldEnd = parcel.readInt() + parcel.dataPosition();
            switch (id) {
                case 1: serverAuthCode = parcel.readString(); break;
                case 2: accessToken = parcel.readString(); break;
                case 3: idToken = parcel.readString(); break;
                case 4: scopes = parcel.createStringArrayList(); break;
                case 5: account = (GoogleSignInAccount) parcel.readParcelable(loader); break;
                case 6: pendingIntent = (PendingIntent) parcel.readParcelable(loader); break;
                case 7: extras = parcel.readBundle(loader); break;
                default: break;
            }
            parcel.setDataPosition(fieldEnd);
        }
        parcel.setDataPosition(end);
        return new SignInResult(serverAuthCode, accessToken, idToken, scopes, account, pendingIntent, extras);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInResult[size];
    }
}
