// Stand-in for AndroidX WorkManager's OneTimeWorkRequest (R8 name): runs once after its initial delay.
package app.mail.worker;

import workspec.WorkSpec;

public final class w_2 extends WorkRequest {
    public w_2(WorkSpec spec) {
        super(spec);
    }
}
