// Stand-in for AndroidX WorkManager's WorkerParameters: the request's input data (b = mInputData) and its run attempt count (c).
package androidx.work;

import app.mail.worker.InputData;

public final class WorkerParameters {
    public final InputData b;
    public final InputData mInputData;
    public final int c;

    public WorkerParameters(InputData inputData, int runAttemptCount) {
        this.b = inputData;
        this.mInputData = inputData;
        this.c = runAttemptCount;
    }
}
