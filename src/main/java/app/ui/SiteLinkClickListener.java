/*
 * Click listener that does nothing unless an onSelected runnable was supplied. When one was, it
 * dismisses the dialog held in the first slot of a shared array. It then asks the activity to open
 * a fixed URL, passing a MainTask built from the index, labels, actions and that runnable.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.rallavia.gurumail.MainActivity;


public final class SiteLinkClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Runnable[] actions;
    public final AlertDialog[] dialogs;
    public final int index;
    public final CharSequence[] labels;
    public final Runnable onSelected;

    public SiteLinkClickListener(MainActivity mainActivity, Runnable runnable, AlertDialog[] alertDialogArr, int index, CharSequence[] charSequenceArr, Runnable[] runnableArr) {
        this.activity = mainActivity;
        this.onSelected = runnable;
        this.dialogs = alertDialogArr;
        this.index = index;
        this.labels = charSequenceArr;
        this.actions = runnableArr;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        Runnable runnable = this.onSelected;
        if (runnable != null) {
            // Reading slot 0 at click time picks up a dialog stored after this listener was built.
            // The slot may still be null, hence the check.
            Dialog dialog = this.dialogs[0];
            if (dialog != null) {
                dialog.dismiss();
            }
            mainActivity.openLink("https://vendor.example/", new MainTask(mainActivity, this.index, this.labels, this.actions, runnable, 1));
        }
    }
}
