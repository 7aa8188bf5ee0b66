/*
 * Runs the read or trash action chosen from a mail notification as background work. doWork loads
 * the stored notification item and the account credentials, calls runAction to apply the action on
 * the IMAP server, then updates local state, clears the notification and queues a prompt inbox
 * check. On any exception it applies backoff, posts a tagged failed-action notification with retry
 * buttons and returns a failure result.
 */
package com.rallavia.gurumail;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.biometric.ArrayHolder;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.mail.worker.FailureResult;
import app.mail.worker.Storage;
import app.mail.worker.SuccessResult;

import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

import app.ui.AttachmentWriter;
import app.ui.LoginRejectedException;
import app.ui.MailAppUtils;
import app.ui.MailMessage;
import app.ui.MailStore;
import app.ui.ObjectFactory;
import app.ui.FilterContext;
import app.ui.ServerSettings;

public final class MailNotificationAction extends Worker {
    public MailNotificationAction(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Expects target.items to be a String array holding the account address first and the password
     * second; any action other than read or trash, null included, raises IllegalArgumentException.
     */
    public static void runAction(FilterContext item, String action, ArrayHolder target) throws MessagingException {
        if ("read".equals(action)) {
            // The local copy is marked read first; because unread is now false, the one-element
            // list always yields that message as pending.
            item.message.unread = false;
            MailMessage msg = item.message;
            String[] account = (String[]) target.items;
            String email = account[0];
            String password = account[1];
            List list = Collections.singletonList(msg);
            // Synchronizes on a per-account object keyed by the address lowercased with
            // Locale.ROOT, so different letter cases of one account share a monitor and locale
            // rules cannot change the key.
            synchronized (AttachmentWriter.accountLocks.computeIfAbsent(email.toLowerCase(Locale.ROOT), new ObjectFactory(6))) {
                ArrayList pending = new ArrayList<>();
                for (MailMessage candidate : (List<MailMessage>) list) {
                    if (!candidate.unread) {
                        pending.add(candidate);
                    }
                }
                if (!pending.isEmpty()) {
                    AttachmentWriter.markAsRead(email, password, pending);
                }
            }
            return;
        } else if (!"trash".equals(action)) {
            throw new IllegalArgumentException("Unknown notification action");
        }
        MailMessage msg = item.message;
        String[] account = (String[]) target.items;
        ServerSettings settings = AttachmentWriter.loadSettings(account[0]);
        // Implicit TLS with server identity checking, plus connection and read timeouts of 15 and
        // 20 seconds.
        Properties props = new Properties();
        props.put("mail.imaps.ssl.enable", "true");
        props.put("mail.imaps.ssl.checkserveridentity", "true");
        props.put("mail.imaps.connectiontimeout", "15000");
        props.put("mail.imaps.timeout", "20000");

        Store store = AttachmentWriter.connect(settings, props, account[0]);
        try {
            AttachmentWriter.authenticate(store, settings, account[0], account[1]);
            Folder trash = AttachmentWriter.openFolder(store, "TRASH");
            if (trash == null || !trash.exists()) {
                throw new MessagingException("Cartella di destinazione non trovata");
            }
            // A message already in the trash folder needs no move, so the call returns and doWork
            // treats it as success.
            if (trash.getFullName().equalsIgnoreCase(msg.folder)) return;
            IMAPFolder source = (IMAPFolder) store.getFolder(msg.folder);
            try {
                source.open(Folder.READ_WRITE);
                // A stored UID is valid only under the UIDVALIDITY it was read with; a changed
                // value means the uid could now name another message, so the move is refused.
                if (source.getUIDValidity() != msg.uidValidity) {
                    throw new MessagingException("Cartella cambiata: aggiorna la posta e riprova");
                }
                Message message = source.getMessageByUID(msg.uid);
                if (message == null) {
                    throw new MessagingException("Messaggio non più disponibile: aggiorna la posta");
                }
                source.moveMessages(new Message[]{message}, trash);
            } finally {
                // Closing with false does not expunge; the outer finally still closes the store
                // when opening or moving fails.
                if (source.isOpen()) {
                    source.close(false);
                }
            }
        } finally {
            if (store.isConnected()) {
                store.close();
            }
        }
    }

    @Override
    public final Storage doWork() {
        String itemKey = this.mWorkerParams.mInputData.getString("key");
        String action = this.mWorkerParams.mInputData.getString("action");
        // A missing key fails without a notification, since there is no item to describe.
        if (itemKey == null) {
            return new FailureResult();
        }

        Context context = this.mAppContext;

        // Caricamento dei dati della notifica dal loader dei messaggi
        FilterContext item = MailAppUtils.loadMailNotification(context, itemKey);
        // When the notification data is gone the action counts as done rather than failed.
        if (item == null) {
            return new SuccessResult();
        }

        MailMessage msg = item.message;
        String email = item.account;
        MailStore store = new MailStore(context);
        String[] cfg = store.loadAccount(email);
        // Account settings are gone, so the stale notification is cleared before failing.
        if (cfg == null) {
            MailAppUtils.clearMailNotification(context, itemKey);
            return new FailureResult();
        }

        try {
            // Esecuzione effettiva dell'operazione di rete
            runAction(item, action, new ArrayHolder(cfg, 22));

            // Aggiorniamo lo stato locale in base all'azione eseguita
            if ("read".equals(action)) {
                store.markRead(email, msg);
            }

            store.clearAccountIndex(email);
            MailAppUtils.clearMailNotification(context, itemKey);

            // Queues a one-minute-delayed inbox check with autostart set, so the summary reflects
            // the change.
            MailWatch.scheduleNow(context, true);
            return new SuccessResult();
        } catch (Exception e) {
            // Every exception lands here, including the IllegalArgumentException for an unknown or
            // null action.
            MailAppUtils.applyBackoffOnError(cfg[0], e);
            if (e instanceof LoginRejectedException) {
                MailAppUtils.showAuthRejectedNotification(context, cfg[0]);
            }

            // Channels are created first because the builder below targets a channel id that must
            // already exist for the notification to appear.
            MailAppUtils.createNotificationChannels(context);

            Notification notification = new Notification.Builder(context, "mail_details_silent_v1")
                    .setSmallIcon(R.drawable.ic_mail_notification)
                    .setContentTitle(context.getString(R.string.notification_action_failed))
                    .setContentText(msg.subject)
                    .setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.notification_action_retry)))
                    .setContentIntent(MailAppUtils.buildNotificationIntent(context, item, "com.rallavia.gurumail.NOTIFICATION_OPEN", true))
                    .setAutoCancel(true)
                    .addAction(new Notification.Action.Builder(null, context.getString(R.string.tool_mark_read), MailAppUtils.buildNotificationIntent(context, item, "read", false)).build())
                    .addAction(new Notification.Action.Builder(null, context.getString(R.string.delete), MailAppUtils.buildNotificationIntent(context, item, "trash", false)).build())
                    .build();

            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Posted with the item's key as tag and id 1103; MailWatch.checkInbox looks for that
            // pair to decide whether the summary stays when there is no new mail.
            manager.notify(MailAppUtils.notificationKey(item), 1103, notification);
            return new FailureResult();
        }
    }
}
