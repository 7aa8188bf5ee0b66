package app.tasks;

/**
 * Callback handed the exception of a task that has failed.
 */
public interface OnFailureListener {
    void onFailure(Exception exc);
}
