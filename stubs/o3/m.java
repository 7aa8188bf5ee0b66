// Stand-in for ML Kit's worker-thread executor (o3.m.INSTANCE): runs the jobs one after another on one background thread.
package o3;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.Executor;

public enum m implements Executor, ThreadFactory {
    INSTANCE;

    public final ExecutorService worker = Executors.newSingleThreadExecutor(this);

    @Override
    public final void execute(Runnable runnable) {
        this.worker.execute(runnable);
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "mlkit-worker");
        thread.setDaemon(true);
        return thread;
    }
}
