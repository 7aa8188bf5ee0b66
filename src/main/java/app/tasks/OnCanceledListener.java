package app.tasks;

/**
 * Callback run when a watched task is canceled instead of finishing.
 */
public interface OnCanceledListener {
    void onCanceled();
}
