/*
 * Watches an edited text field. It keeps the highlight match index aligned with each edit and
 * delays an autosave task until 400 ms after the last change.
 */
package app.ui;

import android.text.TextWatcher;

import com.rallavia.gurumail.MainActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;

    public final HighlightState state;

    public SearchTextWatcher(MainActivity activity, HighlightState state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        MainActivity activity = this.activity;
        CloseDialogListener autoSaveTask2 = activity.autoSaveTask;
        android.os.Handler handler = activity.mainHandler;
        HighlightState state = this.state;
        int index = state.index;
        // An edit wholly before the index shifts it by the inserted minus the removed length:
        // index 10 with 2 characters at 3 replaced by 5 gives 13. An edit that spans the index
        // sets it to -1, and edits after it change nothing.
        if (index >= 0 && start <= index && start + before <= index)
            state.index = Math.max(0, index + count - before);
        else if (index >= 0 && start < index && start + before > index)
            state.index = -1;
        // Removing the callback and posting it again restarts the delay, so the task runs only
        // once typing pauses.
        handler.removeCallbacks(autoSaveTask2);
        handler.postDelayed(autoSaveTask2, 400L);
    }

    @Override
    public final void afterTextChanged(android.text.Editable s) {}
}
