package app.ui;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

// Runs one loader per key at a time: callers asking for a key that is already loading wait for the same result.
public final class RequestCoalescer {
    public final ConcurrentHashMap<String, FutureTask> pending = new ConcurrentHashMap<>();

    public final Object load(String key, Callable loader) throws Exception {
        FutureTask task = new FutureTask(loader);
        FutureTask running = pending.putIfAbsent(key, task);
        if (running == null) {
            running = task;
            try {
                task.run();
            } finally {
                pending.remove(key, task);
            }
        }
        try {
            return running.get();
        } catch (java.util.concurrent.ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) throw (Exception) cause;
            throw e;
        }
    }
}
