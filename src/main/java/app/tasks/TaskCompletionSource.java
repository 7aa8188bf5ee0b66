/*
 * Owns one TranslationTask that producers finish with a result or an exception, while consumers
 * attach their listeners to that task.
 */
package app.tasks;

import androidx.biometric.b0_2;

import common.Preconditions;

import loader.CancelToken;

public final class TaskCompletionSource {
    /**
     * Created with the source and never replaced, so every listener sees the same task.
     */
    public final TranslationTask task = new TranslationTask();

    public TaskCompletionSource() {
    }

    public final void setException(Exception exc) {
        this.task.setException(exc);
    }

    public final void setResult(Object obj) {
        this.task.setResult(obj);
    }

    /**
     * Unlike setException, a second completion is silently ignored. The complete flag is tested
     * and set under the task lock, so only one caller stores an exception. Listeners are flushed
     * after the lock is released.
     */
    public final void trySetException(Exception exc) {
        TranslationTask translationTask = this.task;
        translationTask.getClass();
        Preconditions.requireNonNull(exc, "Exception must not be null");
        synchronized (translationTask.lock) {
            if (translationTask.complete) {
                return;
            }
            translationTask.complete = true;
            translationTask.exception = exc;
        }
        translationTask.listenerQueue.flush(translationTask);
    }

    /**
     * Registers a success listener on the token's task that runs on the main-thread executor and
     * is built around this source.
     */
    public TaskCompletionSource(CancelToken token) {
        ((TranslationTask) token.task).addOnSuccessListener(TaskExecutors.mainThreadExecutor, new b0_2(new b0_2(this, 4), 2));
    }
}
