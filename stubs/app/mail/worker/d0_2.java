// Stand-in for AndroidX WorkManager under its R8 name: b(context) = getInstance, a(name, policy, request) = enqueueUniqueWork, e(name) = cancelUniqueWork.
package app.mail.worker;

import android.content.Context;

import mail.work.WorkManagerImpl;

public abstract class d0_2 extends WorkManager {
    public static d0_2 b(Context context) {
        return WorkManagerImpl.getInstance(context);
    }

    public final void a(String uniqueWorkName, int existingWorkPolicy, w_2 request) {
        enqueueUniqueWork(uniqueWorkName, existingWorkPolicy, request);
    }

    public final void e(String uniqueWorkName) {
        cancelUniqueWork(uniqueWorkName);
    }
}
