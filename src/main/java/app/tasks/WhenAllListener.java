/*
 * Counts the outcomes of a fixed number of tasks and completes one combined task once all have
 * reported. The combined task fails with an ExecutionException if any task failed, is canceled if
 * any was canceled and none failed, and otherwise gets a null result. Each callback updates its
 * count under one lock and then checks for completion.
 */
package app.tasks;

import java.util.concurrent.ExecutionException;

public final class WhenAllListener implements OnSuccessListener, OnFailureListener, OnCanceledListener {
    public int cancelCount;
    public boolean cancelled;
    public final int expectedCount;
    public Exception failure;
    public int failureCount;
    public final Object lock = new Object();
    public final TranslationTask task;
    public int successCount;

    public WhenAllListener(int expectedCount, TranslationTask task) {
        this.expectedCount = expectedCount;
        this.task = task;
    }

    /**
     * Acts only when the three counts sum exactly to expectedCount. For example, 3 expected tasks
     * with 2 successes and 1 failure give "1 out of 3 underlying tasks failed". Failure takes
     * priority over cancellation, and only the last failure reported is kept as the cause.
     */
    public final void checkComplete() {
        int total = this.successCount + this.failureCount + this.cancelCount;
        int expected = this.expectedCount;
        if (total == expected) {
            Exception exc = this.failure;
            TranslationTask translationTask = this.task;
            if (exc != null) {
                translationTask.setException(new ExecutionException(this.failureCount + " out of " + expected + " underlying tasks failed", this.failure));
                return;
            }
            if (this.cancelled) {
                translationTask.setCanceled();
            } else {
                translationTask.setResult(null);
            }
        }
    }

    @Override
    public final void onCanceled() {
        synchronized (this.lock) {
            this.cancelCount++;
            this.cancelled = true;
            checkComplete();
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        synchronized (this.lock) {
            this.successCount++;
            checkComplete();
        }
    }

    @Override
    public final void onFailure(Exception exc) {
        synchronized (this.lock) {
            this.failureCount++;
            this.failure = exc;
            checkComplete();
        }
    }
}
