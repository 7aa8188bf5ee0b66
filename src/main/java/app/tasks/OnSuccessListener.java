package app.tasks;

/**
 * Callback handed the result value of a task that has succeeded.
 */
public interface OnSuccessListener {
    void onSuccess(Object obj);
}
