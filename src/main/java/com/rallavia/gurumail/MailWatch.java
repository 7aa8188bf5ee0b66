/*
 * Keeps mail notifications in step with the configured accounts through WorkManager. Static
 * helpers queue a delayed one-shot check or a periodic check, post the summary notification, or
 * cancel work and notifications. The worker itself, guarded by a process-wide lock, hands every
 * account address to MailAppUtils.processConcurrently, then posts or cancels summary notification
 * 1101 and writes a status line into the store's message preferences.
 */
package com.rallavia.gurumail;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.activity.ConstantUtils;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.mail.worker.AccountsCallback;
import app.mail.worker.Constraints;
import app.mail.worker.MailSyncTask;
import app.mail.worker.OneTimeWorkBuilder;
import app.mail.worker.PeriodicWorkBuilder;
import app.mail.worker.PeriodicWorkRequest;
import app.mail.worker.WorkManager;
import app.mail.worker.WorkRequest;
import app.mail.worker.WorkRequestBuilder;
import app.mail.worker.SuccessResult;
import app.mail.worker.Storage;

import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import workspec.WorkSpec;

import network.NetworkRequestHolder;

import app.ui.MailAppUtils;
import app.ui.MailStore;
import app.ui.MailWatchIdleCheck;

import mail.work.WorkManagerImpl;

import collections.Sets;

// Controlla periodicamente se ci sono nuove email e le notifica all'utente.
public final class MailWatch extends Worker {
    /**
     * Shared by every MailWatch instance in the process; doWork only tries it, so an overlapping
     * run ends at once instead of waiting.
     */
    public static final ReentrantLock lock = new ReentrantLock();

    public MailWatch(Context ctx, WorkerParameters params) {
        super(ctx, params);
    }

    // Programma un controllo della posta tra un minuto.
    public static void scheduleNow(Context context, boolean autostart) {
        // Every call carries a one-minute initial delay, with or without autostart.
        WorkRequestBuilder builder = (OneTimeWorkBuilder) new OneTimeWorkBuilder(MailWatch.class).setInitialDelay(1L, TimeUnit.MINUTES);

        Object networkType = NetworkRequestHolder.networkType;
        LinkedHashSet requiredConstraints = new LinkedHashSet();
        NetworkRequestHolder networkRequest = new NetworkRequestHolder(null);
        Set conSet = Sets.unmodifiableSet(requiredConstraints);
        Constraints constraints = new Constraints(networkRequest, 2, false, false, false, false, -1L, -1L, conSet);

        builder.workSpec.constraints = constraints;

        // Only autostart calls are expedited, and only on API 31 and above; older devices get the
        // same request without it.
        if (autostart && android.os.Build.VERSION.SDK_INT >= 31) {
            ConstantUtils.requireNonNullMessage(1, "policy");
            WorkSpec work = builder.workSpec;
            work.expedited = true;
            work.outOfQuotaPolicy = 1;
        }

        String workGroup = "gurumail-inbox-watch-now";
        WorkRequest request = builder.build();
        // autostart true passes policy 1 and false passes 2, both under the same unique name, so
        // the flag also decides how this request meets one already pending.
        int policy = !autostart ? 2 : 1;
        WorkManager.getInstance(context).enqueueUniqueWork(workGroup, policy, request);
    }

    // Avvia o riattiva periodicamente i controlli automatici della posta.
    public static void scheduleRepeating(Context context) {
        Object netType = NetworkRequestHolder.networkType;
        LinkedHashSet resultPolicies = new LinkedHashSet();
        NetworkRequestHolder networkCriteria = new NetworkRequestHolder(null);
        Set newConstraints = Sets.unmodifiableSet(resultPolicies);
        Constraints conRequest = new Constraints(networkCriteria, 2, false, false, false, false, -1L, -1L, newConstraints);

        TimeUnit interval = TimeUnit.MINUTES;

        WorkRequestBuilder builder = new PeriodicWorkBuilder(MailWatch.class);
        builder.workSpec.constraints = conRequest;

        // Applies a one-minute initial delay before the first periodic run.
        PeriodicWorkBuilder periodicPart = (PeriodicWorkBuilder) builder.setInitialDelay(1L, interval);
        PeriodicWorkRequest finalRequest = (PeriodicWorkRequest) periodicPart.build();

        WorkManagerImpl manager = WorkManagerImpl.getInstance(context);
        String jobTag = "gurumail-inbox-watch";
        // Enqueued under a fixed unique name, which cancelWatch later cancels along with the
        // one-shot name.
        manager.enqueueUniquePeriodicWork(jobTag, finalRequest);
    }

    // Mostra la notifica riepilogativa delle email nuove o non lette.
    public static void showNotification(Context context, int newMessages, int totalUnread, boolean hasNewMessages, String accountName, int prefUnreadAll, int used) {
        // Android chiede il permesso solo a partire dalla versione 13.
        if (android.os.Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            // Exits silently; no status is recorded here.
            return;
        }

        // NotificationManager serve a creare e aggiornare le notifiche.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");

        // Android 8+ richiede un canale per ogni categoria di notifica.
        NotificationChannel channel = new NotificationChannel("new_mail", "GuruMail", 3);
        channel.setShowBadge(true);
        // Registering an existing channel id again keeps the user's changes to it, so all three
        // channels can be created on every call.
        notificationManager.createNotificationChannel(channel);

        // Il secondo canale è usato quando ci sono email non lette ma nessuna nuova.
        NotificationChannel legacyChannel = new NotificationChannel("unread_mail", "GuruMail · Email non lette", 2);
        legacyChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(legacyChannel);

        // Il terzo canale è identico al primo nelle informazioni, ma senza audio.
        NotificationChannel quietChannel = new NotificationChannel("new_mail_silent", "GuruMail · Nuove email senza suono", 3);
        // A channel's sound cannot be changed by the app once the channel exists, so the silent
        // variant needs its own id and the choice is made per notification.
        quietChannel.setSound(null, null);
        quietChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(quietChannel);

        // L'impostazione sonora è dell'app, mentre il canale resta dinamico.
        SharedPreferences sharedPreferences = context.getSharedPreferences("notification_settings", Context.MODE_PRIVATE);
        // Defaults to true, so sound is on until the preference is stored as false.
        boolean soundReceived = sharedPreferences.getBoolean("sound_received", true);

        // Questo intent riapre l'app quando si tocca la notifica.
        Intent launchIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates one pending intent across
        // calls; a mutability flag is required on API 31 and above.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int icon = R.drawable.ic_mail_notification;

        // Ogni notifica deve indicare il canale scelto sopra.
        String channelId = hasNewMessages ? (soundReceived ? "new_mail" : "new_mail_silent") : "unread_mail";
        // New mail with sound on picks new_mail, with sound off new_mail_silent, and no new mail
        // picks unread_mail whatever the sound setting; the text for newMessages 1 is
        // notification_one, for 3 notification_many with 3, and for 0 notification_unread with
        // totalUnread.
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(newMessages > 0 ? newMessages == 1 ? context.getString(R.string.notification_one) : context.getString(R.string.notification_many, newMessages) : context.getString(R.string.notification_unread, totalUnread))
                .setSubText(context.getString(R.string.notification_detail, accountName, prefUnreadAll, used))
                .setNumber(totalUnread)
                .setOnlyAlertOnce(true)
                .setGroup("gurumail_messages")
                .setGroupSummary(true)
                .setGroupAlertBehavior(Notification.GROUP_ALERT_CHILDREN)
                .setContentIntent(contentIntent)
                .setAutoCancel(hasNewMessages);

        // The fixed id 1101 makes each call replace the previous summary, and setOnlyAlertOnce
        // keeps those updates from alerting again; auto-cancel is on only when there is new mail.
        notificationManager.notify(1101, builder.build());
    }

    // Cancella le notifiche e, se il controllo è attivo, ne programma subito un altro.
    public static void resetAccount(Context context, String notificationKey) {
        // hasNotificationSecret gates the follow-up check, the same flag checkInbox tests before
        // doing any work.
        boolean notificationSecret = new MailStore(context).hasNotificationSecret();
        NotificationManager manager = (NotificationManager) context.getSystemService("notification");

        manager.cancel(1101);
        manager.cancel(1102);
        MailAppUtils.removeMailNotifications(context, notificationKey);

        if (notificationSecret) {
            // autostart true makes the check expedited on API 31 and above.
            scheduleNow(context, true);
        }
    }

    // Cancella i lavori del watcher e tutte le notifiche visibili.
    public static void cancelWatch(Context context) {
        // Cancels both unique names used by scheduleRepeating and scheduleNow, so neither a queued
        // one-shot nor the periodic check runs again until rescheduled.
        WorkManagerImpl.getInstance(context).cancelUniqueWork("gurumail-inbox-watch");
        WorkManagerImpl.getInstance(context).cancelUniqueWork("gurumail-inbox-watch-now");

        NotificationManager manager = (NotificationManager) context.getSystemService("notification");
        manager.cancel(1101);
        manager.cancel(1102);
        MailAppUtils.removeMailNotifications(context, null);
    }

    // Evita partenze contemporanee del controllo automatico della posta.
    @Override
    public final Storage doWork() {
        // Another run holding the lock makes this one return success at once; the finally releases
        // the lock even if checkInbox throws.
        if (!lock.tryLock()) {
            return new SuccessResult();
        }
        try {
            return checkInbox();
        } finally {
            lock.unlock();
        }
    }

    // Controlla le email nuove e aggiorna notifica e ultimo esito.
    public final SuccessResult checkInbox() {
        Context context = this.mAppContext;
        MailStore store = new MailStore(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");

        int[] stats;

        // Se il controllo non è attivo, rimuove le notifiche esistenti.
        if (!store.hasNotificationSecret()) {
            notificationManager.cancel(1101);
            notificationManager.cancel(1102);
            MailAppUtils.removeMailNotifications(context, null);
            return new SuccessResult();
        }

        boolean enabled = notificationManager.areNotificationsEnabled();
        SharedPreferences sharedPreferences = store.messagePrefs;

        // Disabled notifications or, on API 33 and above, a missing POST_NOTIFICATIONS grant end
        // the run after saving a status message, without touching any account.
        if (!enabled || (android.os.Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED)) {
            String message = context.getString(R.string.notification_permission_needed);
            sharedPreferences.edit().putString("notification_status", message).apply();
            return new SuccessResult();
        }

        try {
            // Slots 0 and 1 feed the new and unread counts, 2 and 3 the detail line and 4 the
            // status line; MailSyncTask receives this array and issueSummary, and this method
            // reads both only after processConcurrently returns.
            stats = new int[5];
            StringBuilder issueSummary = new StringBuilder();

            notificationManager.cancel(1102);

            List accounts = store.listAccountAddresses();

            // Controlla tutti gli account configurati.
            MailAppUtils.processConcurrently(accounts, new AccountsCallback(this, 2, store), new MailSyncTask(this, store, issueSummary, stats, context, 1), new MailWatchIdleCheck(this, store));

            // A stopped worker returns before touching notifications or status, leaving the
            // previous ones in place.
            if (this.isStopped()) {
                return new SuccessResult();
            }
            // Checked again after the accounts are processed; if now false, notifications are
            // removed but the status line is left as it was.
            if (!store.hasNotificationSecret()) {
                MailAppUtils.removeMailNotifications(context, null);
                return new SuccessResult();
            }

            // Senza email nuove, il riepilogo resta solo se è visibile una notifica di azione fallita.
            boolean showSummary = true;
            // With no new mail, an active notification with id 1103 and a tag keeps the summary on
            // the unread channel; without one, summary 1101 is cancelled.
            if (stats[0] <= 0) {
                NotificationManager nm = context.getSystemService(NotificationManager.class);
                StatusBarNotification[] resolvedNotifications = nm.getActiveNotifications();
                int length = resolvedNotifications.length;
                int status = 0;

                while (true) {
                    if (status >= length) {
                        notificationManager.cancel(1101);
                        showSummary = false;
                        break;
                    }
                    StatusBarNotification servicePackage = resolvedNotifications[status];
                    // MailNotificationAction posts failed actions with this id and a tag.
                    if (servicePackage.getId() == 1103 && servicePackage.getTag() != null) {
                        break;
                    }
                    status++;
                }
            }

            if (showSummary) {
                boolean hasNewMessages = stats[0] > 0;
                // One configured account shows its address; zero or several show the
                // unified_accounts label.
                String accountName = store.listAccountAddresses().size() == 1 ? store.listAccountAddresses().get(0) : context.getString(R.string.unified_accounts);
                showNotification(context, stats[0], stats[1], hasNewMessages, accountName, stats[2], stats[3]);
            }

            // Date and time, stats[4], the check label, then either a newline with the collected
            // issues or a check mark when none were reported.
            String status = (new StringBuilder())
                    .append(DateFormat.getDateTimeInstance().format(new Date()))
                    .append(" · ")
                    .append(stats[4])
                    .append(" · ")
                    .append(context.getString(R.string.notifications_check))
                    .append(issueSummary.length() > 0 ? "\n" + issueSummary : " ✓").toString();
            sharedPreferences.edit().putString("notification_status", status).apply();
        } catch (Exception issueSummary) {
            // Any exception is reduced to the label plus the exception's simple class name, and
            // the method still returns success.
            String status = context.getString(R.string.notifications_check) + ": " + issueSummary.getClass().getSimpleName();
            sharedPreferences.edit().putString("notification_status", status).apply();
        }
        return new SuccessResult();
    }
}
