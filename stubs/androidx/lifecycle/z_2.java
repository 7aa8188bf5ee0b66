// Stand-in for AndroidX MutableLiveData (z_2): j(v) sets the value on the main thread, h(v) posts it to the main thread.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

public class z_2 implements Runnable {
    public volatile Object value;
    public Object pendingValue;
    public boolean posted;
    public int version;

    // setValue
    public void j(Object newValue) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot invoke setValue on a background thread");
        }
        version++;
        value = newValue;
    }

    // postValue
    public void h(Object newValue) {
        boolean post;
        synchronized (this) {
            post = !posted;
            posted = true;
            pendingValue = newValue;
        }
        if (post) {
            new Handler(Looper.getMainLooper()).post(this);
        }
    }

    @Override
    public final void run() {
        Object newValue;
        synchronized (this) {
            newValue = pendingValue;
            pendingValue = null;
            posted = false;
        }
        j(newValue);
    }
}
