package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;

public final class DismissAndAlertTask implements Runnable
{
    public final int mode;

    public final ProgressDialog dialog;

    public final Activity activity;

    public DismissAndAlertTask(ProgressDialog dialog, Activity activity, int mode ) 
    {
        this.mode = mode;
        this.dialog = dialog;
        this.activity = activity; 
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
                dialog.dismiss();
                MailAppUtils.promptInstallUpdate(activity);
                break;

            default:
            dialog.dismiss();
            MailAppUtils.createDialogBuilder(activity)
                    .setTitle("Aggiornamento non riuscito")
                    .setMessage("Non è stato possibile verificare l'APK. Controlla la connessione e riprova.")
                    .setPositiveButton("OK", null)
                    .show();
        }
    }
}
