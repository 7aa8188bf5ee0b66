// Stand-in for AndroidX WorkManager's WorkRequest.Builder under its R8 name: c = the WorkSpec being built, e(delay, unit) = setInitialDelay, a() = build. WorkRequestBuilder gives the same builder its readable names.
package app.mail.worker;

import java.util.concurrent.TimeUnit;

import workspec.WorkSpec;

public abstract class e0_2 {
    public final WorkSpec c;

    public e0_2(Class workerClass) {
        this.c = new WorkSpec(workerClass);
    }

    public final e0_2 e(long delay, TimeUnit unit) {
        this.c.initialDelay = unit.toMillis(delay);
        return this;
    }

    public abstract WorkRequest a();
}
