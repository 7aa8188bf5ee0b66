/*
 * Finishes an update check on an activity. Mode 0 dismisses the progress dialog and prompts
 * installing the update. Any other mode dismisses it and shows an error dialog saying the APK
 * could not be verified.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;

public final class UpdateCheckListener implements Runnable {
    public final int mode;
    public final Activity activity;

    public final ProgressDialog progressDialog;

    public UpdateCheckListener(Activity activity, ProgressDialog progressDialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        int mode = this.mode;
        Activity activity = this.activity;
        ProgressDialog progressDialog = this.progressDialog;
        switch (mode){
            case 0:
                // All UI work is skipped when the activity is finishing or destroyed, since
                // showing a dialog on a finished activity can fail.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    progressDialog.dismiss();
                    MailAppUtils.promptInstallUpdate(activity);
                }
                break;
            default:
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    // The progress dialog is dismissed first, so it is not left open behind the
                    // error dialog.
                    progressDialog.dismiss();
                    MailAppUtils.createDialogBuilder(activity)
                            .setTitle("Aggiornamento non riuscito")
                            .setMessage("Non è stato possibile verificare l'APK. Controlla la connessione e riprova.")
                            .setPositiveButton("OK", null)
                            .show();
                }
                break;
        }

    }
}
