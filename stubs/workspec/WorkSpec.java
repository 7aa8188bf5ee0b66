// Stand-in for AndroidX WorkManager's WorkSpec: what a request runs and when (worker class, input, initial delay, period, constraints, expedited); e and j are the R8 names of input and constraints.
package workspec;

import app.mail.worker.Constraints;
import app.mail.worker.InputData;

public final class WorkSpec {
    public final Class workerClass;
    public InputData input;
    public InputData e;
    public Constraints constraints;
    public Constraints j;
    public long initialDelay;
    public long intervalDuration;
    // Kept as set; no quota applies in the replacement, so expedited work runs like other work.
    public boolean expedited;
    public int outOfQuotaPolicy;

    public WorkSpec(Class workerClass) {
        this.workerClass = workerClass;
    }
}
