// Stand-in for AndroidX WorkManager's WorkRequest.Builder (the app's name): workSpec, setInitialDelay and build() are c, e() and a() of e0_2.
package app.mail.worker;

import java.util.concurrent.TimeUnit;

import workspec.WorkSpec;

public abstract class WorkRequestBuilder extends e0_2 {
    public final WorkSpec workSpec;

    public WorkRequestBuilder(Class workerClass) {
        super(workerClass);
        this.workSpec = this.c;
    }

    public final e0_2 setInitialDelay(long delay, TimeUnit unit) {
        return e(delay, unit);
    }

    public final WorkRequest build() {
        return a();
    }
}
