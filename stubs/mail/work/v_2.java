// Stand-in for AndroidX WorkManagerImpl under its R8 name: g(context) = getInstance, f(name, request) = enqueueUniquePeriodicWork (a and e as in d0_2); the work is done by WorkManagerImpl.
package mail.work;

import android.content.Context;

import app.mail.worker.PeriodicWorkRequest;
import app.mail.worker.d0_2;

import b1.c0_2;

public abstract class v_2 extends d0_2 {
    public static v_2 g(Context context) {
        return WorkManagerImpl.getInstance(context);
    }

    public final void f(String uniqueWorkName, c0_2 request) {
        enqueueUniquePeriodicWork(uniqueWorkName, (PeriodicWorkRequest) request);
    }
}
