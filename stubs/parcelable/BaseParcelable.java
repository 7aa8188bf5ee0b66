// Stand-in for Play services' AbstractSafeParcelable (parcelable.BaseParcelable): base of the parcelable result classes.
package parcelable;

import android.os.Parcelable;

public abstract class BaseParcelable implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
