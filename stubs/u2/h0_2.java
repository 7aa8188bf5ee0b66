// Stand-in for Play services' Tasks.await (u2.h0_2.a): blocks a background thread until the task completes; its result, or its failure as ExecutionException.
package u2;

import android.os.Looper;

import app.tasks.OnCompleteListener;
import app.tasks.TaskExecutors;
import app.tasks.TranslationTask;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public final class h0_2 implements OnCompleteListener {
    public final CountDownLatch latch = new CountDownLatch(1);

    public static Object a(TranslationTask task) throws ExecutionException, InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main application thread");
        }
        h0_2 waiter = new h0_2();
        task.addOnCompleteListener(TaskExecutors.directExecutor, waiter);
        waiter.latch.await();
        synchronized (task.lock) {
            if (task.canceled) {
                throw new CancellationException("Task is already canceled");
            }
            if (task.exception != null) {
                throw new ExecutionException(task.exception);
            }
            return task.result;
        }
    }

    @Override
    public final void onComplete(TranslationTask task) {
        this.latch.countDown();
    }
}
