package app.tasks;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/** The Tasks API task: completed once (result, exception or cancel); each listener runs on its executor after completion. */
public final class TranslationTask {
    public final Object lock = new Object();
    public boolean complete;
    public boolean canceled;
    public Object result;
    public Exception exception;
    public final ArrayList listenerQueue = new ArrayList();

    public final TranslationTask addOnSuccessListener(Executor executor, OnSuccessListener listener) {
        return enqueue(new ListenerCall(this, executor, listener, 0));
    }

    public final TranslationTask addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.mainThreadExecutor, listener);
    }

    public final TranslationTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        return enqueue(new ListenerCall(this, executor, listener, 1));
    }

    public final TranslationTask addOnCompleteListener(Executor executor, OnCompleteListener listener) {
        return enqueue(new ListenerCall(this, executor, listener, 2));
    }

    public final TranslationTask enqueue(ListenerCall call) {
        synchronized (this.lock) {
            this.listenerQueue.add(call);
        }
        flushIfComplete();
        return this;
    }

    public final Object getResult() {
        synchronized (this.lock) {
            if (!this.complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (this.canceled) {
                throw new CancellationException("Task is already canceled.");
            }
            if (this.exception != null) {
                throw new TaskRuntimeException(this.exception);
            }
            return this.result;
        }
    }

    public final Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }

    public final void setResult(Object obj) {
        synchronized (this.lock) {
            if (this.complete) {
                throw new TaskStateException("Task is already complete");
            }
            this.complete = true;
            this.result = obj;
        }
        flushIfComplete();
    }

    public final void setException(Exception exc) {
        synchronized (this.lock) {
            if (this.complete) {
                throw new TaskStateException("Task is already complete");
            }
            this.complete = true;
            this.exception = exc;
        }
        flushIfComplete();
    }

    public final boolean setCanceled() {
        synchronized (this.lock) {
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.canceled = true;
        }
        flushIfComplete();
        return true;
    }

    public final void flushIfComplete() {
        ArrayList calls;
        synchronized (this.lock) {
            if (!this.complete || this.listenerQueue.isEmpty()) {
                return;
            }
            calls = new ArrayList(this.listenerQueue);
            this.listenerQueue.clear();
        }
        for (int i = 0; i < calls.size(); i++) {
            ListenerCall call = (ListenerCall) calls.get(i);
            call.executor.execute(call);
        }
    }

    /** One listener of a task, run on its executor once the task is complete (kind 0 success, 1 failure, 2 complete). */
    public static final class ListenerCall implements Runnable {
        public final TranslationTask task;
        public final Executor executor;
        public final Object listener;
        public final int kind;

        public ListenerCall(TranslationTask task, Executor executor, Object listener, int kind) {
            this.task = task;
            this.executor = executor;
            this.listener = listener;
            this.kind = kind;
        }

        @Override
        public final void run() {
            TranslationTask task = this.task;
            if (this.kind == 2) {
                ((OnCompleteListener) this.listener).onComplete(task);
                return;
            }
            Object result;
            Exception exception;
            synchronized (task.lock) {
                if (task.canceled) {
                    return;
                }
                result = task.result;
                exception = task.exception;
            }
            if (this.kind == 0) {
                if (exception == null) {
                    ((OnSuccessListener) this.listener).onSuccess(result);
                }
            } else if (exception != null) {
                ((OnFailureListener) this.listener).onFailure(exception);
            }
        }
    }
}
