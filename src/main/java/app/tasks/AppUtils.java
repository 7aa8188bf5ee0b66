package app.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** The Tasks API main-thread executor (TaskExecutors.mainThreadExecutor): posts each job to the main looper. */
public final class AppUtils implements Executor {
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
