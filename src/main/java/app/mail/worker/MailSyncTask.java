/*
 * Holds five untyped slots and a kind code, and each entry point casts those slots to its own
 * types. submit() hands the slots to an executor, and processResult() folds one sync result into
 * shared counters, posts and withdraws mail notifications and saves per-folder UID marks.
 * onFailure() closes a language identifier or translator and shows the text without a translation,
 * and run() finds and tests IMAP/SMTP settings, saves the account and loads its inbox. The slots
 * are final and set once, so the constructor chosen must match the slot layout that the later
 * entry point casts to. Notification records are shared across runs through the
 * "mail_notification_items" preferences.
 */
package app.mail.worker;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.TextView;

import androidx.work.Worker;

import app.common.Handle;
import app.concurrent.ResultCompleter;
import app.concurrent.ResultResolver;
import app.tasks.OnFailureListener;
import app.ui.AttachmentWriter;
import app.ui.FilterContext;
import app.ui.MailAppUtils;
import app.ui.MailMessage;
import app.ui.MailStore;
import app.ui.MessageListState;
import app.ui.ServerSettings;
import app.ui.TextState;
import app.ui.ThrowingTask;
import app.util.VoidResult;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MailWatch;
import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared callback object; the meaning of the stored values depends on the entry point used,
 * and {@code kind} selects the branch taken on failure.
 */
public final class MailSyncTask implements ResultResolver, OnFailureListener, ThrowingTask {
    /**
     * Only onFailure reads this: 2 takes the language-identifier branch and any other value takes
     * the translator branch. The run constructor sets it to 3.
     */
    public final int kind;
    public final Object owner;
    public final Object account;
    public final Object address;
    public final Object label;
    public final Object target;

    /**
     * Fills the slots in the order that onFailure casts them: activity, language identifier or
     * translator, text, secondary text, then the target TextView.
     */
    public MailSyncTask(MainActivity mainActivity, Object client, String text, String secondaryText, TextView textView, int flags, int kind) {
        this.kind = kind;
        this.owner = mainActivity;
        this.account = client;
        this.address = text;
        this.label = secondaryText;
        this.target = textView;
    }

    /**
     * Uses the owner slot as the Executor and the other four slots as the runnable's arguments. It
     * returns VoidResult at once, before the runnable runs, so the completer is the only path the
     * real result takes.
     */
    @Override
    public final Object submit(ResultCompleter completer) {
        ((Executor) this.owner).execute(new SyncRunnable((Clock) this.account, (String) this.address, (Handle) this.label, (androidx.lifecycle.z_2) this.target, completer, 0));
        return VoidResult.INSTANCE;
    }

    /**
     * Slot layout here is worker, store, summary builder, counter array and Context. The counter
     * array needs at least five cells, because indices 0 to 4 are written.
     */
    public final void processResult(Object syncResult) throws JSONException {
        Worker mailWatch = (MailWatch) this.owner;
        MailStore mailStore = (MailStore) this.account;
        StringBuilder summaryBuilder = (StringBuilder) this.address;
        int[] counters = (int[]) this.label;
        Context context = (Context) this.target;
        TextState result = (TextState) syncResult;
        ReentrantLock lock = MailWatch.lock;
        // Skips all work when the worker has been stopped or the store has no notification secret.
        if (!mailWatch.isStopped() && mailStore.hasNotificationSecret()) {
            summaryBuilder.append(result.buffer);
            ArrayList newMessages = new ArrayList();
            HashSet syncedFolders = new HashSet();
            Iterator it = result.entries.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String folder = (String) entry.getKey();
                MessageListState messageListState = (MessageListState) entry.getValue();
                // Keys are the lowercased account label, a newline, then the folder, for example
                // "work\nINBOX". The cleanup loop below matches stored items by rebuilding this
                // same form.
                syncedFolders.add(result.label.toLowerCase(Locale.ROOT) + "\n" + folder);
                String notificationFolderKey = MailStore.notificationFolderKey(result.label, folder);
                boolean folderMuted = mailStore.messagePrefs.getBoolean(notificationFolderKey, false);
                ArrayList pending = messageListState.pending;
                int pendingCount = pending.size();
                for (int i = 0; i < pendingCount; i++) {
                    MailMessage mailMessage = (MailMessage) pending.get(i);
                    boolean wasUnread = mailMessage.unread;
                    // May clear the unread flag, which is why the flag is read before the call.
                    mailStore.applyNotificationState(result.label, mailMessage);
                    if (wasUnread && !mailMessage.unread) {
                        // A message that has just become read takes one off pageSize, and off
                        // pageCount too when it notifies. Math.max keeps both at zero or above, so
                        // a count of 0 stays 0.
                        messageListState.pageSize = Math.max(0, messageListState.pageSize - 1);
                        if (mailMessage.notify) {
                            messageListState.pageCount = Math.max(0, messageListState.pageCount - 1);
                        }
                    }
                    // Messages in muted folders are never queued for notifications, but their read
                    // state above is still applied.
                    if (!folderMuted && mailMessage.unread) {
                        newMessages.add(new FilterContext(result.label, mailMessage));
                    }
                }
                if (!folderMuted) {
                    // Cells 0 and 1 total pageCount and pageSize, and the same pageSize also goes
                    // to cell 3 for "SPAM" or cell 2 for any other folder. For example, SPAM with
                    // pageSize 4 adds 4 to cells 1 and 3.
                    counters[0] = counters[0] + messageListState.pageCount;
                    counters[1] = counters[1] + messageListState.pageSize;
                    int folderSlot = "SPAM".equals(folder) ? 3 : 2;
                    counters[folderSlot] = counters[folderSlot] + messageListState.pageSize;
                }
                // Counts every folder in the result, muted ones included.
                counters[4] = counters[4] + 1;
            }
            // Checks again because the folder loop above can take time, and the worker may have
            // been stopped meanwhile.
            if (!mailWatch.isStopped() && mailStore.hasNotificationSecret()) {
                // POST_NOTIFICATIONS is a runtime permission only from API 33. A result of 0 means
                // PERMISSION_GRANTED.
                if (Build.VERSION.SDK_INT < 33 || context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0) {
                    HashSet shownKeys = new HashSet();
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    for (int i = 0; i < newMessages.size(); i++) {
                        FilterContext filterContext = (FilterContext) newMessages.get(i);
                        String notificationKey = MailAppUtils.notificationKey(filterContext);
                        String accountName = filterContext.account;
                        MailMessage message = filterContext.message;
                        // Keeps every key seen in this pass, so the cleanup below keeps these
                        // notifications.
                        shownKeys.add(notificationKey);
                        // Read before the write below, so it tells whether an earlier pass already
                        // stored this key. The write then always replaces the stored JSON with the
                        // current data.
                        boolean contains = context.getSharedPreferences("mail_notification_items", 0).contains(notificationKey);
                        context.getSharedPreferences("mail_notification_items", 0).edit().putString(MailAppUtils.notificationKey(filterContext), new JSONObject().put("account", accountName).put("folder", message.folder).put("box", message.sourceBox).put("uid", message.uid).put("validity", message.uidValidity).put("from", message.from).put("address", message.address).put("subject", message.subject).put("preview", message.preview).put("date", message.date).put("messageId", message.messageId).toString()).commit();
                        if (!contains) {
                            boolean shouldNotify = message.notify;
                            if (shouldNotify) {
                                boolean alert = false;
                                if (shouldNotify && !contains) {
                                    alert = true;
                                }
                                MailAppUtils.createNotificationChannels(context);
                                boolean soundEnabled = context.getSharedPreferences("notification_settings", 0).getBoolean("sound_received", true);
                                String preview = message.preview;
                                if (preview == null) {
                                    preview = "";
                                }
                                StringBuilder append = new StringBuilder().append(message.subject);
                                String previewLine = "";
                                if (!preview.isEmpty()) {
                                    previewLine = "\n" + preview;
                                }
                                String contentText = append.append(previewLine).toString();
                                String channelId = "mail_details_v1";
                                // Uses the silent channel when the "sound_received" setting is off
                                // (it defaults to on).
                                if (!alert || !soundEnabled) {
                                    channelId = "mail_details_silent_v1";
                                }
                                Notification.Builder category = new Notification.Builder(context, channelId).setSmallIcon(R.drawable.ic_mail_notification).setContentTitle(message.from).setContentText(contentText).setSubText(accountName).setStyle(new Notification.BigTextStyle().bigText(contentText)).setCategory("email").setVisibility(0).setAutoCancel(true).setOnlyAlertOnce(true).setGroup("gurumail_messages").setContentIntent(MailAppUtils.buildNotificationIntent(context, filterContext, "com.rallavia.gurumail.NOTIFICATION_OPEN", true)).addAction(new Notification.Action.Builder(null, context.getString(R.string.reply), MailAppUtils.buildNotificationIntent(context, filterContext, "com.rallavia.gurumail.NOTIFICATION_REPLY", true)).build()).addAction(new Notification.Action.Builder(null, context.getString(R.string.tool_mark_read), MailAppUtils.buildNotificationIntent(context, filterContext, "read", false)).build()).addAction(new Notification.Action.Builder(null, context.getString(R.string.delete), MailAppUtils.buildNotificationIntent(context, filterContext, "trash", false)).build());
                                try {
                                    // A null or non-numeric date makes parseLong throw; the error
                                    // is dropped and the notification keeps its default timestamp.
                                    category.setWhen(Long.parseLong(message.date)).setShowWhen(true);
                                } catch (Exception e) {
                                }
                                // Tag and id together identify the notification, so posting again
                                // under the same key replaces the old one instead of adding a
                                // second.
                                notificationManager.notify(notificationKey, 1103, category.build());
                            }
                        }
                    }
                    // Drop stored notifications of synced folders that are no longer unread.
                    Iterator keys = new HashSet(context.getSharedPreferences("mail_notification_items", 0).getAll().keySet()).iterator();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        FilterContext loadMailNotification = MailAppUtils.loadMailNotification(context, key);
                        // Keys that cannot be loaded back are skipped and left in place.
                        if (loadMailNotification != null) {
                            String itemAccount = loadMailNotification.account;
                            String itemFolder = loadMailNotification.message.sourceBox;
                            // Clears an item only when its account and source folder were synced
                            // in this pass and it was not queued again. Items from folders outside
                            // this result are kept.
                            if (syncedFolders.contains(itemAccount.toLowerCase(Locale.ROOT) + "\n" + itemFolder) && !shownKeys.contains(key)) {
                                MailAppUtils.clearMailNotification(context, key);
                            }
                        }
                    }
                }
                // Runs whether or not notifications are allowed, so the UID marks still move
                // forward without the permission.
                for (Map.Entry entry : result.entries.entrySet()) {
                    if (((MessageListState) entry.getValue()).firstUid >= 0) {
                        SharedPreferences.Editor editor = mailStore.messagePrefs.edit();
                        // Saved only when firstUid is 0 or more, under "notification_uid_" plus
                        // the lowercased label and the folder. The lastUid value is stored as
                        // uidvalidity only when it is positive.
                        editor.putLong("notification_uid_" + result.label.toLowerCase(Locale.ROOT) + "_" + ((String) entry.getKey()), ((MessageListState) entry.getValue()).firstUid).apply();
                        long uidValidity = ((MessageListState) entry.getValue()).lastUid;
                        if (uidValidity > 0) {
                            mailStore.messagePrefs.edit().putLong("notification_uidvalidity_" + result.label.toLowerCase(Locale.ROOT) + "_" + ((String) entry.getKey()), uidValidity).apply();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        // Slot layout is activity, tool, text, secondary text and TextView. Both branches release
        // the tool before passing a null translation to the activity.
        int kind = this.kind;
        Object target = this.target;
        Object label = this.label;
        Object address = this.address;
        Object account = this.account;
        MainActivity mainActivity = (MainActivity) this.owner;
        switch (kind) {
            case 2: {
                LanguageIdentifierImpl languageDetector = (LanguageIdentifierImpl) account;
                String text = (String) address;
                String secondaryText = (String) label;
                TextView textView = (TextView) target;
                languageDetector.close();
                mainActivity.updateTranslatedText(text, secondaryText, null, textView);
                return;
            }
            default: {
                TranslatorImpl translatorHolder = (TranslatorImpl) account;
                String text = (String) address;
                String secondaryText = (String) label;
                TextView textView = (TextView) target;
                translatorHolder.close();
                mainActivity.updateTranslatedText(text, secondaryText, null, textView);
                return;
            }
        }
    }

    @Override
    public final void run() {
        try {
            MainActivity mainActivity = (MainActivity) this.owner;
            String email = (String) this.address;
            ServerSettings serverSettings = (ServerSettings) this.account;
            String password = (String) this.label;
            AtomicReference atomicReference = (AtomicReference) this.target;
            // Backoff and the stored auth-failure flag are reset before any connection attempt,
            // and the flag is cleared again after a successful save.
            MailAppUtils.resetBackoff(email);
            mainActivity.accountStore.clearYahooAuthFailure(email);
            ServerSettings settings = null;
            // With no settings passed in, discovery runs. Otherwise resolveSettings supplies them
            // from the email and password.
            if (serverSettings == null) {
                // Autoconfig on the domain first, then autodiscover, then the public ISP database.
                ConcurrentHashMap discoveryCache = AttachmentWriter.discoveryCache;
                String domain = email.substring(email.lastIndexOf('@') + 1).toLowerCase(Locale.ROOT);
                String encodedEmail;
                try {
                    encodedEmail = URLEncoder.encode(email, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 support is required on every Java platform, so this branch is not
                    // expected to run.
                    throw new AssertionError(e);
                }
                String[] autoconfigUrls = {
                        "https://autoconfig." + domain + "/mail/config-v1.1.xml?emailaddress=" + encodedEmail,
                        "https://" + domain + "/.well-known/autoconfig/mail/config-v1.1.xml"};
                ArrayList candidates = null;
                // Tries the URLs in order, and any fetch or parse error just moves on to the next
                // one. The first non-empty parse stops the search even if filterSecure leaves
                // nothing, and that empty list then leads to the error below.
                for (String url : autoconfigUrls) {
                    try {
                        byte[] data = AttachmentWriter.fetchConfig(url);
                        if (data == null) {
                            continue;
                        }
                        ArrayList parsed = AttachmentWriter.parseAutoconfig(domain, email, data);
                        if (parsed.isEmpty()) {
                            continue;
                        }
                        candidates = AttachmentWriter.filterSecure(parsed);
                        break;
                    } catch (Exception e) {
                    }
                }
                // Autodiscover runs only when no autoconfig URL gave a parsed result. It follows
                // the same first-non-empty rule.
                if (candidates == null) {
                    String[] autodiscoverUrls = {
                            "https://" + domain + "/autodiscover/autodiscover.xml",
                            "https://autodiscover." + domain + "/autodiscover/autodiscover.xml"};
                    for (String url : autodiscoverUrls) {
                        try {
                            byte[] data = AttachmentWriter.fetchAutodiscover(url, email);
                            if (data != null) {
                                ArrayList parsed = AttachmentWriter.parseAutodiscover(data, email);
                                if (!parsed.isEmpty()) {
                                    candidates = AttachmentWriter.filterSecure(parsed);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // The public database lookup is the last source, and its errors are dropped too.
                if (candidates == null) {
                    try {
                        byte[] data = AttachmentWriter.fetchConfig("https://autoconfig.thunderbird.net/v1.1/" + domain);
                        if (data != null) {
                            candidates = AttachmentWriter.filterSecure(AttachmentWriter.parseAutoconfig(domain, email, data));
                        }
                    } catch (Exception e) {
                    }
                }
                if (candidates == null) {
                    candidates = new ArrayList();
                }
                if (candidates.isEmpty()) {
                    // Thrown when every source failed or only insecure entries were found.
                    throw new MessagingException("Non \u00e8 stato possibile trovare una configurazione IMAP/SMTP sicura per " + domain + ". Verifica i parametri del provider o usa la configurazione manuale.");
                }
                int candidateCount = candidates.size();
                boolean connected = false;
                Exception lastError = null;
                // Tests the candidates in order, and the first one that connects becomes the saved
                // settings. settings is assigned before the test, so after the loop it holds the
                // winner.
                for (int i = 0; i < candidateCount; i++) {
                    ServerSettings candidate = (ServerSettings) candidates.get(i);
                    settings = candidate;
                    try {
                        AttachmentWriter.testConnection(email, password, candidate);
                        connected = true;
                        break;
                    } catch (AuthenticationFailedException e) {
                        // A credential rejection stops the loop at once, so no further candidates
                        // are tried with the same password.
                        throw new MessagingException("La configurazione \u00e8 stata trovata su " + candidate.provider + ", ma il server ha rifiutato le credenziali. Ho interrotto il rilevamento dopo il primo rifiuto per evitare altri tentativi automatici.", e);
                    } catch (Exception e) {
                        // Any other error is kept and the next candidate is tried.
                        lastError = e;
                    }
                }
                if (!connected) {
                    if (lastError instanceof AuthenticationFailedException) {
                        throw new MessagingException("I server di posta sono stati individuati, ma il provider ha rifiutato l\u2019accesso. Controlla password, username richiesto e che IMAP sia abilitato; alcuni provider richiedono una password per app.", lastError);
                    }
                    if (lastError != null) {
                        // Rethrows the error from the last failed candidate.
                        throw lastError;
                    }
                    throw new MessagingException("Configurazione del provider non valida.");
                }
            } else {
                settings = AttachmentWriter.resolveSettings(email, password);
            }
            // saveAccount is used only when the chosen settings are the same object passed in.
            // Discovered settings and any other result from resolveSettings go through
            // saveManualAccount.
            if (settings == serverSettings) {
                mainActivity.accountStore.saveAccount(email, password);
            } else {
                mainActivity.accountStore.saveManualAccount(email, password, settings);
            }
            mainActivity.accountStore.clearYahooAuthFailure(email);
            // Publishes the INBOX listing through the shared reference for the caller to read
            // after run returns.
            atomicReference.set(mainActivity.accountStore.listMessages(email, "INBOX"));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Lets the caller choose the kind and the meaning of each slot; the slots must match the casts
     * of the entry point that will run.
     */
    public MailSyncTask(Object owner, Object account, Object address, Object label, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.account = account;
        this.address = address;
        this.label = label;
        this.target = target;
    }

    /**
     * Fills the slots exactly as run() casts them and fixes kind at 3.
     */
    public MailSyncTask(MainActivity mainActivity, String email, ServerSettings serverSettings, String password, AtomicReference atomicReference) {
        this.kind = 3;
        this.owner = mainActivity;
        this.address = email;
        this.account = serverSettings;
        this.label = password;
        this.target = atomicReference;
    }

    /** Rethrows any throwable without declaring checked exceptions. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so the original throwable leaves with its own
        // type. The method never returns normally, which lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
