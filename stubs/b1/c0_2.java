// Stand-in for AndroidX WorkManager's PeriodicWorkRequest under its R8 name: the type of PeriodicWorkRequest.
package b1;

import app.mail.worker.WorkRequest;

import workspec.WorkSpec;

public abstract class c0_2 extends WorkRequest {
    public c0_2(WorkSpec spec) {
        super(spec);
    }
}
