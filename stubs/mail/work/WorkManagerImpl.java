// Stand-in for AndroidX WorkManagerImpl: runs each enqueued Worker's doWork() on its background thread "WorkManager" (a HandlerThread) once the request's delay has passed on the Handler's SystemClock.uptimeMillis() clock; keeps the result, re-runs periodic and retried work, cancels by unique name. A Robolectric test moves time forward instead of waiting: shadowOf(WorkManagerImpl.getInstance(context).handler.getLooper()).idleFor(duration) runs the work that falls due and returns when it is done.
package mail.work;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkDatabase;

import app.mail.worker.FailureResult;
import app.mail.worker.PeriodicWorkRequest;
import app.mail.worker.Storage;
import app.mail.worker.WorkRequest;
import app.mail.worker.r_2;

public final class WorkManagerImpl extends v_2 {
    public static WorkManagerImpl instance;
    public final Context context;
    public final HandlerThread thread;
    public final Handler handler;
    public final WorkDatabase database = new WorkDatabase();

    public WorkManagerImpl(Context context) {
        this.context = context;
        this.thread = new HandlerThread("WorkManager");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
    }

    // One instance per application; a new application (as in each Robolectric test) gets a new one.
    public static synchronized WorkManagerImpl getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.thread.quit();
            }
            instance = new WorkManagerImpl(app);
        }
        return instance;
    }

    @Override
    public final void enqueueUniqueWork(String uniqueWorkName, int existingWorkPolicy, WorkRequest request) {
        synchronized (this.database) {
            WorkRequest old = this.database.unique.get(uniqueWorkName);
            if (old != null && !old.finished) {
                // 2 KEEP: the unfinished work stays and the new request is dropped; 1 REPLACE: it is cancelled.
                if (existingWorkPolicy != 1) {
                    return;
                }
                cancel(old);
            }
            this.database.unique.put(uniqueWorkName, request);
        }
        enqueue(request);
    }

    // Both callers (MailWatch, SortingRules) keep a periodic work that is already there.
    @Override
    public final void enqueueUniquePeriodicWork(String uniqueWorkName, PeriodicWorkRequest request) {
        enqueueUniqueWork(uniqueWorkName, 2, request);
    }

    @Override
    public final void cancelUniqueWork(String uniqueWorkName) {
        WorkRequest old;
        synchronized (this.database) {
            old = this.database.unique.remove(uniqueWorkName);
        }
        if (old != null) {
            cancel(old);
        }
    }

    public final void enqueue(WorkRequest request) {
        synchronized (this.database) {
            this.database.work.put(request.id, request);
        }
        schedule(request, request.spec.initialDelay);
    }

    public final void schedule(WorkRequest request, long delay) {
        this.handler.postAtTime(() -> run(request), request, SystemClock.uptimeMillis() + delay);
    }

    // A pending run is dropped; a running Worker sees isStopped() and its result is not used.
    public final void cancel(WorkRequest request) {
        request.finished = true;
        this.handler.removeCallbacksAndMessages(request);
        Worker worker = request.worker;
        if (worker != null) {
            worker.stopped = true;
        }
    }

    public final void run(WorkRequest request) {
        if (request.finished) {
            return;
        }
        Storage result;
        try {
            Worker worker = (Worker) request.spec.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(this.context, new WorkerParameters(request.spec.input, request.attempts));
            request.worker = worker;
            result = worker.doWork();
        } catch (Exception e) {
            Log.e("WorkManager", "Work failed: " + request.spec.workerClass.getName(), e);
            result = new FailureResult();
        }
        request.worker = null;
        request.result = result;
        if (request.finished) {
            return;
        }
        if (result instanceof r_2) {
            // Retry: exponential backoff from 30 s, at most 5 h.
            request.attempts++;
            schedule(request, Math.min(5L * 60L * 60L * 1000L, 30000L << Math.min(request.attempts - 1, 20)));
        } else if (request.spec.intervalDuration > 0) {
            request.attempts = 0;
            schedule(request, request.spec.intervalDuration);
        } else {
            request.finished = true;
        }
    }
}
