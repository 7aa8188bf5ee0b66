// Stand-in for AndroidX WorkManager's Worker: the app Context and WorkerParameters under the app's two names; mail.work.WorkManagerImpl builds it and runs doWork() (R8 name a()) on its background thread.
package androidx.work;

import android.content.Context;

import app.mail.worker.FailureResult;
import app.mail.worker.Storage;
import app.mail.worker.t_2;

public abstract class Worker {
    public final Context a;
    public final WorkerParameters b;
    public final Context mAppContext;
    public final WorkerParameters mWorkerParams;
    public volatile boolean stopped;

    public Worker(Context context, WorkerParameters params) {
        this.a = context;
        this.b = params;
        this.mAppContext = context;
        this.mWorkerParams = params;
    }

    public final boolean isStopped() {
        return this.stopped;
    }

    // isStopped() under its R8 name
    public final boolean b() {
        return this.stopped;
    }

    // The work: MailWatch and MailNotificationAction override doWork(), the other workers its R8 name a().
    public Storage doWork() {
        return a();
    }

    public t_2 a() {
        return new FailureResult();
    }
}
