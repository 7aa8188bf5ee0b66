/*
 * Click listener with two modes set by the constructor used. Kind 0 dismisses the AlertDialog
 * stored as the tag of a layout, then runs one entry of a runnable array chosen by index. Kind 1
 * passes its index and runnable to the activity's quick-reply editor.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.rallavia.gurumail.MainActivity;


public final class DialogActionClick implements View.OnClickListener {
    public final int kind;
    public final KeyEvent.Callback owner;
    public final int index;
    public final Object action;

    public DialogActionClick(int index, MainActivity mainActivity, Runnable runnable) {
        this.kind = 1;
        this.owner = mainActivity;
        this.index = index;
        this.action = runnable;
    }

    public DialogActionClick(LinearLayout linearLayout, Runnable[] runnableArr, int index) {
        this.kind = 0;
        this.owner = linearLayout;
        this.action = runnableArr;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                // The tag may be null, so dismiss is guarded. The chosen action still runs when
                // there is no dialog.
                Dialog dialog = (AlertDialog) ((LinearLayout) this.owner).getTag();
                if (dialog != null) {
                    dialog.dismiss();
                }
                ((Runnable[]) this.action)[this.index].run();
                return;
            }
            default: {
                ((MainActivity) this.owner).editQuickReply(this.index, (Runnable) this.action);
                return;
            }
        }
    }
}
