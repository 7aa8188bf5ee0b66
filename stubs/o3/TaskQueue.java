// Stand-in for the task queue of an ML Kit client (TranslatorImpl.g): e(executor, job) runs the job there and completes a task with its outcome.
package o3;

import app.tasks.TranslationTask;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class TaskQueue {
    public final TranslationTask e(Executor executor, Callable job) {
        TranslationTask task = new TranslationTask();
        executor.execute(new Job(task, job));
        return task;
    }

    public static final class Job implements Runnable {
        public final TranslationTask task;
        public final Callable job;

        public Job(TranslationTask task, Callable job) {
            this.task = task;
            this.job = job;
        }

        @Override
        public final void run() {
            Object result;
            try {
                result = this.job.call();
            } catch (Exception e) {
                this.task.setException(e);
                return;
            }
            this.task.setResult(result);
        }
    }
}
