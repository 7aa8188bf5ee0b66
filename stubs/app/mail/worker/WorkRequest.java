// Stand-in for AndroidX WorkManager's WorkRequest: one enqueued piece of work (id, WorkSpec) and its run state in mail.work.WorkManagerImpl (worker while running, last result, attempts, finished).
package app.mail.worker;

import androidx.work.Worker;

import java.util.LinkedHashMap;
import java.util.UUID;

import workspec.WorkSpec;

public abstract class WorkRequest {
    public final String id = UUID.randomUUID().toString();
    public final WorkSpec spec;
    public volatile Worker worker;
    public volatile Storage result;
    public volatile boolean finished;
    public int attempts;

    public WorkRequest(WorkSpec spec) {
        this.spec = spec;
        // The R8-named builders set the input as e, the others as input.
        if (spec.input == null) {
            spec.input = spec.e != null ? spec.e : new InputData(new LinkedHashMap());
        }
    }
}
