/*
 * An IllegalStateException for task-state errors, built from a message alone or from a message and
 * a cause.
 */
package app.tasks;

public final class TaskStateException extends IllegalStateException {
    public static final int unsetCode = 0;

    public TaskStateException(String str) {
        super(str);
    }

    public TaskStateException(String str, Throwable th) {
        super(str, th);
    }
}
