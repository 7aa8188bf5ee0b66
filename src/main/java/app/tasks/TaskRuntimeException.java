/*
 * An unchecked wrapper; the task runner unwraps its Exception cause when it records a failure.
 */
package app.tasks;

public final class TaskRuntimeException extends RuntimeException {
    public TaskRuntimeException(Throwable th) {
        super(th);
    }
}
