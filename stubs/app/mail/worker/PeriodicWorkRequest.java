// Stand-in for AndroidX WorkManager's PeriodicWorkRequest (R8 name b1.c0_2): runs after its initial delay, then again every spec.intervalDuration.
package app.mail.worker;

import workspec.WorkSpec;

public final class PeriodicWorkRequest extends b1.c0_2 {
    public PeriodicWorkRequest(WorkSpec spec) {
        super(spec);
    }
}
