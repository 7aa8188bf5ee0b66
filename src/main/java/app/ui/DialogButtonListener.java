/*
 * Routes a dialog button click to the stored delegate, with the action code choosing the branch.
 * Codes 0, 1 and 2 run the delegate as one of three runnable types. Any other code treats it as an
 * Activity and opens the system screen that allows installs from unknown sources. A delegate of
 * the wrong type fails at the cast.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.ui.ActionRunnable;
import callbacks.CallbackRunnable;

import com.rallavia.gurumail.MainActivity;


// delegate: DialogInterface.OnClickListener
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final Object delegate;
    public final int action;

    public DialogButtonListener(Object callback, int action) {
        this.action = action;
        this.delegate = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object cb = delegate;
        switch (action) {
            case 0: {
                ((ActionRunnable) cb).run();
                break;
            }
            case 1: {
                ((MainTask) cb).run();
                break;
            }
            case 2: {
                ((CallbackRunnable) cb).run();
                break;
            }
            default: {
                // Apre le impostazioni per consentire l'installazione da origini sconosciute.
                Activity callback = (Activity) cb;
                // The package URI limits the settings screen to this app; its result returns to
                // the activity under request code 908.
                Uri uri = Uri.parse("package:" + callback.getPackageName());
                callback.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri), 908);
                break;
            }
        }
    }
}
