// Stand-in for AndroidX WorkManager (the app's name; R8 name d0_2): getInstance(context) gives the one mail.work.WorkManagerImpl, which does the work.
package app.mail.worker;

import android.content.Context;

import mail.work.WorkManagerImpl;

public abstract class WorkManager {
    public static WorkManager getInstance(Context context) {
        return WorkManagerImpl.getInstance(context);
    }

    // existingWorkPolicy: 1 = REPLACE, 2 = KEEP (the app passes no other value)
    public abstract void enqueueUniqueWork(String uniqueWorkName, int existingWorkPolicy, WorkRequest request);

    public abstract void enqueueUniquePeriodicWork(String uniqueWorkName, PeriodicWorkRequest request);

    public abstract void cancelUniqueWork(String uniqueWorkName);
}
