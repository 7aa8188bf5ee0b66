/*
 * Runnable that reports a failed sign-in or operation on the main activity, with the form chosen
 * by the mode passed at construction. Mode 0 shows a dialog whose OK button is handled by
 * DialogClickListener2 with code 13. Mode 1 goes back to the login screen and then shows a dialog.
 * Any other mode shows a long toast.
 */
package app.ui;

import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;


public final class AuthErrorDisplay
implements Runnable {
    public final MainActivity activity;
    public final Exception error;
    public final int mode;

    public AuthErrorDisplay(MainActivity mainActivity, Exception exception, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.error = exception;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Exception exception = this.error;
        MainActivity mainActivity = this.activity;
        // Every branch appends the exception's message by string concatenation, so a null message
        // shows up as the literal text null.
        switch (mode) {
            case 0: {
                new ActivityAlertBuilder(mainActivity, mainActivity).setTitle("Accesso Google non riuscito").setMessage("Google non ha autorizzato l\u2019accesso alla posta. " + exception.getMessage()).setPositiveButton("OK", new DialogClickListener2(mainActivity, 13)).show();
                return;
            }
            case 1: {
                mainActivity.showLoginScreen();
                new ActivityAlertBuilder(mainActivity, mainActivity).setTitle("Accesso non riuscito").setMessage("Il provider ha autorizzato Postino, ma il collegamento alla posta non \u00e8 riuscito. " + exception.getMessage()).setPositiveButton("OK", null).show();
                return;
            }
            default: {
                Toast.makeText(mainActivity, mainActivity.getString(R.string.operation_failed) + ": " + exception.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
