/*
 * Click listener for a link in a selection dialog. It acts only when a confirm callback is set: it
 * closes the dialog held in a shared one-slot array and opens a fixed address, with a MainTask
 * built from the stored selection, items and actions.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.rallavia.gurumail.MainActivity;


public final class DialogLinkClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Runnable onConfirm;
    /**
     * Only slot 0 is read, and it may still be null when the click arrives. The null check below
     * covers that.
     */
    public final AlertDialog[] dialogs;
    public final int selected;
    public final CharSequence[] items;
    public final Runnable[] actions;

    public DialogLinkClickListener(MainActivity mainActivity, Runnable runnable, AlertDialog[] alertDialogArray, int n, CharSequence[] charSequenceArray, Runnable[] runnableArray) {
        this.activity = mainActivity;
        this.onConfirm = runnable;
        this.dialogs = alertDialogArray;
        this.selected = n;
        this.items = charSequenceArray;
        this.actions = runnableArray;
    }

    @Override public final void onClick(View view) {
        Runnable runnable = this.onConfirm;
        // With no confirm callback the click does nothing, so neither the dialog nor the link is
        // touched.
        if (runnable != null) {
            AlertDialog alertDialog = this.dialogs[0];
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            MainActivity mainActivity = this.activity;
            int n = this.selected;
            CharSequence[] charSequenceArray = this.items;
            Runnable[] runnableArray = this.actions;
            // The MainTask gets the same selected index, item labels, action list and confirm
            // callback, with mode 1.
            mainActivity.openLink("https://vendor.example/",
                    new MainTask(mainActivity, n, charSequenceArray, runnableArray, runnable, 1));
        }
    }
}
