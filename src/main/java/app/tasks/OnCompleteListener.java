package app.tasks;

/**
 * Callback handed the task itself once that task has completed.
 */
public interface OnCompleteListener {
    void onComplete(TranslationTask translationTask);
}
