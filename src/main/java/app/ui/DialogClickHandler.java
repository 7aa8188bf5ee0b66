/*
 * Dialog click listener that ignores which button was pressed and acts by mode. Modes 0 to 2 cast
 * the target to ActionRunnable, MainTask or CallbackRunnable and run it. Any other mode treats the
 * target as an Activity and opens the system screen that manages installs from unknown sources for
 * this package.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rallavia.gurumail.MainActivity;


import callbacks.CallbackRunnable;

import mail.work.ActionRunnable;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    /**
     * mode must agree with the runtime type of obj, or onClick throws ClassCastException.
     */
    public DialogClickHandler(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                ((ActionRunnable) this.target).run();
                break;
            case 1:
                ((MainTask) this.target).run();
                break;
            case 2:
                ((CallbackRunnable) this.target).run();
                break;
            default:
                Activity activity = (Activity) this.target;
                // Request code 908 lets the activity's onActivityResult recognise the return from
                // this settings screen.
                activity.startActivityForResult(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName())), 908);
                break;
        }
    }
}
