// Stand-in for AndroidX ActivityResultRegistry (h_2): request codes to keys (b), launched keys (e), callbacks (f), results waiting for a callback (g, h); a() hands an activity result (the data when RESULT_OK, else null) to its callback or keeps it.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.c_2;

import java.util.ArrayList;
import java.util.HashMap;

public final class h_2 {
    public final HashMap b = new HashMap();
    public final ArrayList e = new ArrayList();
    public final HashMap f = new HashMap();
    public final HashMap g = new HashMap();
    public final Bundle h = new Bundle();

    // dispatchResult(requestCode, resultCode, data): false when the request code is not registered here
    public final boolean a(int requestCode, int resultCode, Intent data) {
        String key = (String) b.get(requestCode);
        if (key == null) {
            return false;
        }
        c_2 entry = (c_2) f.get(key);
        Intent result = resultCode == Activity.RESULT_OK ? data : null;
        if (entry != null && e.remove(key)) {
            entry.a.d(result);
        } else {
            g.remove(key);
            h.putParcelable(key, result);
        }
        return true;
    }
}
