// Stand-in for an R8-named AndroidX WorkManager holder of the application Context (b); ReadReceipt builds it and sendReceipt reads b.
package mail.work;

import android.content.Context;

public final class s_2 {
    public final Context b;

    public s_2(Context context) {
        this.b = context;
    }
}
