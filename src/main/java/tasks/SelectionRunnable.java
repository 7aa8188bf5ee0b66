package tasks;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import app.ui.MailAppUtils;
import app.ui.MarkdownEditText;

// One dispatch Runnable (target, mode): 7 MarkdownEditText's tick while text is selected (keeps the soft keyboard hidden
// so the selection handles stay usable); 8 a manual update check failed (UpdateChecker, on the main thread).
public final class SelectionRunnable implements Runnable {
    public final Object target;
    public final int mode;

    public SelectionRunnable(MarkdownEditText editor, int mode) {
        this.target = editor;
        this.mode = mode;
    }

    public SelectionRunnable(Activity activity, int mode) {
        this.target = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 7: {
                MarkdownEditText editor = (MarkdownEditText) this.target;
                if (!editor.selecting) return;
                InputMethodManager manager = (InputMethodManager) editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) manager.hideSoftInputFromWindow(editor.getWindowToken(), 0);
                return;
            }
            default: {
                Activity activity = (Activity) this.target;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                MailAppUtils.createDialogBuilder(activity)
                        .setMessage("Impossibile controllare gli aggiornamenti. Riprova più tardi.")
                        .setPositiveButton("OK", null)
                        .show();
                return;
            }
        }
    }
}
