package app.ui;

import android.app.Activity;

public final class UpdateCheckTask implements Runnable
{
    public final Activity activity;

    public final int remoteVersion;

    public final long localVersion;

    public final boolean showIfCurrent;

    public final String versionName;

    public final String apkUrl;

    public final String apkName;

    public UpdateCheckTask(Activity activity, int remoteVersion, long localVersion, boolean showIfCurrent, String versionName, String apkUrl, String apkName)
    {
        this.activity = activity;
        this.remoteVersion = remoteVersion;
        this.localVersion = localVersion;
        this.showIfCurrent = showIfCurrent;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.apkName = apkName;
    }

    @Override
    public final void run()
    {
        if (activity.isFinishing() || activity.isDestroyed())
        {
            return;
        }

        // senza richiesta esplicita la stessa versione viene proposta una sola volta
        boolean remoteIsNewer = remoteVersion > localVersion;
        if (!remoteIsNewer || !showIfCurrent && remoteVersion == MailAppUtils.checkCount)
        {
            if (showIfCurrent)
            {
                MailAppUtils.createDialogBuilder(activity)
                        .setMessage("GuruMail è già aggiornato.")
                        .setPositiveButton("OK", null)
                        .show();
            }

            return;
        }

        MailAppUtils.checkCount = remoteVersion;

        MailAppUtils.createDialogBuilder(activity)
                .setTitle("GuruMail " + versionName + " disponibile")
                .setMessage("Vuoi scaricare l'aggiornamento e aprire l'installazione?")
                .setPositiveButton("Scarica", new DialogClickListener(activity, remoteVersion, apkUrl, apkName))
                .setNegativeButton("Più tardi", null)
                .show();
    }
}
