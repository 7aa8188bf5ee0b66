// Stand-in for AndroidX WorkManager's WorkContinuationImpl: enqueue() hands its requests to WorkManagerImpl in list order, so equal delays run them one after another on its thread (the app builds it without a unique name).
package workimpl;

import java.util.List;

import app.mail.worker.WorkRequest;

import mail.work.WorkManagerImpl;

public final class WorkContinuation {
    public final WorkManagerImpl manager;
    public final List work;

    public WorkContinuation(WorkManagerImpl manager, String name, int existingWorkPolicy, List work, int parents) {
        this.manager = manager;
        this.work = work;
    }

    public final void enqueue() {
        for (Object request : this.work) {
            this.manager.enqueue((WorkRequest) request);
        }
    }
}
