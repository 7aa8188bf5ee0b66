/*
 * A dialog click listener that does nothing, for buttons that should only close their dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;


public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int button) {
    }
}
