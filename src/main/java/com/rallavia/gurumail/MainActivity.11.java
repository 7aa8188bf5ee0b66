package com.rallavia.gurumail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioFocusRequest;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.e_2;
import androidx.activity.f_2;
import androidx.activity.n_2;
import androidx.fragment.app.FragmentActivity;

import accounts.AccountSelector;
import collect.Sets;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.StyleMatch;
import support.WorkRequestValidator;
import sync.AccountFilter;
import app.tasks.TaskExecutors;
import app.tasks.TranslationTask;
import app.ui.AccountMessage;
import app.ui.ActionDialogListener2;
import app.ui.ActivityAlertBuilder;
import app.ui.AudioPlayer;
import app.ui.BitmapCache;
import app.ui.CancelHandler2;
import ui.EngineThreadFactory;
import app.ui.LanguageDetectCallback2;
import ui.ListFactory;
import app.ui.MailAppUtils;
import ui.MailMessage;
import app.ui.MailOperationRunnable;
import app.ui.MailStore;
import app.ui.MainActionRunnable;
import app.ui.MainMenuClickListener;
import ui.MarkReadTask;
import app.ui.MarkdownEditText;
import app.ui.MenuClickListener;
import app.ui.ReadReceiptTask;
import app.ui.SendMailTask;
import app.ui.ThemedListAdapter;
import app.ui.ThrowingTask;
import app.mail.worker.Constraints;
import app.mail.worker.InputData;
import app.mail.worker.OneTimeWorkBuilder;
import app.mail.worker.WorkRequest;
import app.mail.worker.WorkRequestBuilder;
import workimpl.MailboxSyncTask;
import workimpl.WorkContinuation;
import mail.work.WorkManagerImpl;
import workutil.NetworkRequestHolder;

public class MainActivity extends FragmentActivity {
    public static final String[] COLOR_KEYS = {"header", "folder", "canvas", "card", "alternate", "sent", "received", "text",
            "links", "buttons", "selection", "unread", "color_menu_background", "color_menu_text", "outline"};
    public static final String[] MESSAGE_ACTION_KEYS = {"reply", "block_contact", "trash", "toggle_read", "favorite", "copy_address",
            "copy_body", "important", "quick_reply", "reaction", "forward", "reminder", "snooze", "calendar"};
    public int screenMode;
    public AlertDialog activeDialog;
    public int menuColor;
    public AudioFocusRequest audioFocusRequest;
    public int outlineColor;
    public AudioPlayer audioPlayer;
    public n_2 backPressedCallback;
    public boolean outlineEnabled;
    public boolean composerRestored;
    public AlertDialog secondaryDialog;
    public MailStore mailStore;
    public boolean compactLayout;
    public int unreadCount;
    public AudioFocusRequest transientFocusRequest;
    public AccountSelector accountSelector;
    public MailMessage openedMessage;
    public String pendingQuery;
    public String pendingFolder;
    public MarkdownEditText bodyField;
    public CheckBox readReceiptBox;
    public int outlineWidth = 2;
    public int primaryColor = -15260086;
    public int linkColor = -15623224;
    public String currentAccount = "";
    public String currentPassword = "";
    public String currentFilter = "";
    public boolean customizeMenuOpen = false;
    public String currentFolder = "INBOX";
    public List messages = new ArrayList<>();
    public boolean loadingMore = false;
    public final ConcurrentHashMap avatarCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap.KeySetView preparedAccounts = ConcurrentHashMap.newKeySet();
    public float splitRatio = 0.5F;
    public float textScale = 1.0F;
    public final ArrayList accountMessages = new ArrayList<>();
    public final IdentityHashMap messageAccounts = new IdentityHashMap<>();
    public boolean unifiedInbox = false;
    public String savedFolder = "MULTI_INBOX";
    public String savedAccount = "";
    public String savedPassword = "";
    public final Set selectedMessages = Collections.newSetFromMap(new IdentityHashMap<>());
    public final HashSet expandedThreads = new HashSet<>();
    public boolean selectionMode = false;
    public boolean searchActive = false;
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService prefetchExecutor = Executors.newFixedThreadPool(2, new EngineThreadFactory(2));
    public final BitmapCache imageCache = new BitmapCache(393216, 3);
    public final ConcurrentHashMap bodyCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap.KeySetView pendingBodyLoads = ConcurrentHashMap.newKeySet();
    public int pageSize = 40;
    public boolean endReached = false;
    public final HashSet keptUnreadKeys = new HashSet<>();
    public volatile int renderGeneration = 0;
    public final ArrayList attachmentUris = new ArrayList<>();
    public boolean activityVisible = false;
    public boolean composerVisible = false;
    public final ConcurrentHashMap threadMessages = new ConcurrentHashMap<>();
    public final e_2 pendingTask = new e_2(this, 19);
    public final AccountFilter syncGuards = new AccountFilter(10);
    public boolean notificationPromptShown = false;
    public boolean notificationPromptDeferred = false;
    public int fontScalePercent = 100;
    public final ExecutorService accountExecutor = Executors.newSingleThreadExecutor();
    public final ConcurrentHashMap.KeySetView loadingAvatars = ConcurrentHashMap.newKeySet();
    public final HashMap folderCounts = new HashMap<>();
    public final HashSet collapsedSections = new HashSet<>();

    public final void markOpenedAsRead(List list, String account) {
        ArrayList marked = new ArrayList<>();
        Iterator iterator = list.iterator();
        int index;
        while (true) {
            boolean hasNext = iterator.hasNext();
            index = 0;
            if (!hasNext) {
                break;
            }
            MailMessage message = (MailMessage) iterator.next();
            mailStore.applyLocalFlags(account, message);
            if (!message.skipAutoRead && message.unread && !keptUnreadKeys.contains(buildCacheKey(account, message))) {
                message.unread = false;
                mailStore.markRead(account, message);
                marked.add(message);
            }
        }
        if (!marked.isEmpty()) {
            int size = marked.size();
            int markedIndex = 0;
            while (markedIndex < size) {
                Object item = marked.get(markedIndex);
                markedIndex++;
                String key = buildCacheKey(account, (MailMessage) item);
                for (MailMessage shown : (List<MailMessage>) this.messages) {
                    if (isMultiFolder() && !account.equalsIgnoreCase((String) messageAccounts.get(shown))
                            || !key.equals(buildCacheKey(account, shown))) {
                        continue;
                    }
                    shown.unread = false;
                }
                ArrayList accountMessages = this.accountMessages;
                int entryCount = accountMessages.size();
                int entryIndex = 0;
                while (entryIndex < entryCount) {
                    Object entry = accountMessages.get(entryIndex);
                    entryIndex++;
                    AccountMessage accountMessage = (AccountMessage) entry;
                    if (account.equalsIgnoreCase(accountMessage.account)
                            && key.equals(buildCacheKey(account, accountMessage.message))) {
                        accountMessage.message.unread = false;
                    }
                }
                List threadList = (List) threadMessages.get(buildNormalizedKey(account, currentFilter));
                if (threadList != null) {
                    for (MailMessage threadMessage : (List<MailMessage>) threadList) {
                        mailStore.applyLocalFlags(account, threadMessage);
                    }
                }
            }
            Class<ReadReceipt> receiptClass = ReadReceipt.class;
            synchronized (receiptClass) {
                if (!marked.isEmpty()) {
                    SharedPreferences.Editor editor = getSharedPreferences("read_receipts", 0).edit();
                    ArrayList stored = new ArrayList<>();
                    try {
                        int count = marked.size();
                        int storeIndex = 0;
                        while (storeIndex < count) {
                            String[] keyAndVersion = new String[2];
                            Object item = marked.get(storeIndex);
                            storeIndex++;
                            MailMessage message = (MailMessage) item;
                            String receiptKey = keyAndVersion[0] = ReadReceipt.keyFor(account, message);
                            String version = keyAndVersion[1] = UUID.randomUUID().toString();
                            editor.putString(receiptKey,
                                    new JSONObject().put("account", account).put("folder", message.folder).put("uid", message.uid)
                                    .put("validity", message.uidValidity).put("version", version).put("until", 0).toString());
                            stored.add(keyAndVersion);
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    if (!editor.commit()) {
                        throw new IllegalStateException("Read receipt storage failed");
                    }
                    // One background work request per batch of at most 20 receipts.
                    ArrayList requests = new ArrayList<>();
                    int batchEnd;
                    for (int batchStart = 0; batchStart < stored.size(); batchStart = batchEnd) {
                        batchEnd = batchStart + 20;
                        int limit = Math.min(batchEnd, stored.size());
                        int batchSize = limit - batchStart;
                        String[] keys = new String[batchSize];
                        String[] versions = new String[batchSize];
                        for (int i = batchStart; i < limit; i++) {
                            int slot = i - batchStart;
                            keys[slot] = ((String[]) stored.get(i))[0];
                            versions[slot] = ((String[]) stored.get(i))[1];
                        }
                        LinkedHashMap values = new LinkedHashMap<>();
                        values.put("account", account);
                        values.put("keys", keys);
                        values.put("versions", versions);
                        InputData data = new InputData(values);
                        WorkRequestValidator.validate(data);
                        WorkRequestBuilder requestBuilder = new OneTimeWorkBuilder(receiptClass);
                        requestBuilder.workSpec.input = data;
                        Object defaultNetworkRequest = NetworkRequestHolder.DEFAULT;
                        LinkedHashSet triggerSet = new LinkedHashSet<>();
                        NetworkRequestHolder networkRequest = new NetworkRequestHolder(null);
                        Set triggers = Sets.toSet(triggerSet);
                        Constraints constraints = new Constraints(networkRequest, 2, false, false, false, false, -1L, -1L, triggers);
                        requestBuilder.workSpec.constraints = constraints;
                        requests.add((WorkRequest) ((OneTimeWorkBuilder) requestBuilder.setInitialDelay(10L, TimeUnit.SECONDS)).build());
                    }
                    if (!requests.isEmpty()) {
                        WorkManagerImpl workManager = WorkManagerImpl.getInstance(this);
                        if (requests.isEmpty()) {
                            throw new IllegalArgumentException("enqueue needs at least one WorkRequest.");
                        }
                        new WorkContinuation(workManager, null, 2, requests, 0).enqueue();
                    }
                }
            }
            String password = currentPassword;
            ReadReceiptTask receiptTask = new ReadReceiptTask(this, account, password, marked);
            new Thread(receiptTask, "GuruMail-mark-opened-read").start();
            loadMessages(account);
            int count = marked.size();
            while (index < count) {
                Object item = marked.get(index);
                index++;
                MailMessage message = (MailMessage) item;
                MailAppUtils.cancelMessageNotification(this,
                        account.toLowerCase(Locale.ROOT) + "\n" + message.folder + "\n" + message.uidValidity + "\n" + message.uid);
            }
        }
    }

    public final void restoreDraft(String account, JSONObject draft) {
        String[] credentials = mailStore.getCredentials(account);
        if (credentials == null) {
            return;
        }
        boolean multi = isMultiFolder();
        int fileIndex = 0;
        int keepView = !multi && !unifiedInbox ? 0 : 1;
        String address = currentAccount = credentials[0];
        currentPassword = credentials[1];
        if (keepView == 0) {
            mailStore.setActiveAccount(address);
            unifiedInbox = false;
            currentFolder = "INBOX";
        }
        currentFilter = "";
        openComposer(draft.optString("to"), draft.optString("subject"), draft.optString("reply", null),
                MailAppUtils.renderBody(this, draft.optString("body"), draft.optString("html", "")), true, true);
        TextView bodyField = this.bodyField;
        if (bodyField != null) {
            bodyField.setText(MailAppUtils.renderBody(this, draft.optString("body"), draft.optString("html")));
        }
        CompoundButton receiptBox = this.readReceiptBox;
        if (receiptBox != null) {
            receiptBox.setChecked(draft.optBoolean("receipt", false));
        }
        JSONArray files = draft.optJSONArray("files");
        if (files != null) {
            for (; fileIndex < files.length(); fileIndex++) {
                try {
                    Uri uri = Uri.parse(files.getString(fileIndex));
                    // Only attachments that can still be opened are restored.
                    InputStream stream = getContentResolver().openInputStream(uri);
                    if (stream != null) {
                        try {
                            attachmentUris.add(uri);
                        } catch (Throwable e) {
                            try {
                                stream.close();
                            } catch (Throwable closeError) {
                                e.addSuppressed(closeError);
                            }
                            throw e;
                        }
                    }
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, com.rallavia.gurumail.R.string.tool_attachment_missing, 1).show();
                }
            }
        }
        renderAttachments();
    }

    public final void startMailboxSync(boolean force) {
        String folder = this.currentFolder;
        String account = currentAccount;
        String password = currentPassword;
        if (force) {
            MailAppUtils.resetConnection(account);
            mailStore.clearSyncBackoff(account);
        }
        String key = makeCacheKey(account, folder);
        if (!tryAcquireSync(key, force)) {
            return;
        }
        AtomicBoolean cancelFlag;
        if (force) {
            synchronized (syncGuards) {
                cancelFlag = (AtomicBoolean) ((HashMap) syncGuards.forcedSyncs).get(key);
            }
        } else {
            cancelFlag = null;
        }
        new Thread(new MailboxSyncTask(this, account, password, folder, cancelFlag, force, key), "GuruMail-mailbox-sync").start();
    }

    public final boolean tryAcquireSync(String key, boolean force) {
        AccountFilter guards = syncGuards;
        boolean acquired;
        admitted: {
            synchronized (guards) {
                acquired = true;
                if (force) {
                    if (!((HashMap) guards.forcedSyncs).containsKey(key)) {
                        ((HashMap) guards.forcedSyncs).put(key, new AtomicBoolean(false));
                        break admitted;
                    }
                } else if (((HashSet) guards.runningSyncs).add(key)) {
                    break admitted;
                }
            }
            acquired = false;
        }
        runOnUiThread(new MainActionRunnable(this, 12));
        return acquired;
    }

    public final String currentViewKey() {
        if (isMultiFolder()) {
            return savedFolder + "\n" + TextUtils.join("\n", mailStore.multiInboxAccounts());
        }
        return makeCacheKey(currentAccount, currentFolder);
    }

    public final void markSelected(boolean read) {
        Set selection;
        ArrayList list = new ArrayList<>(selection = this.selectedMessages);
        if (list.isEmpty()) {
            Toast.makeText(this, "Seleziona almeno una email", 0).show();
            return;
        }
        IdentityHashMap accountsByMessage = new IdentityHashMap<>();
        LinkedHashMap messagesByAccount = new LinkedHashMap<>();
        int size = list.size();
        int index = 0;
        while (index < size) {
            Object item = list.get(index);
            index++;
            MailMessage message = (MailMessage) item;
            String account;
            if (isMultiFolder()) {
                account = (String) messageAccounts.get(message);
            } else {
                account = currentAccount;
            }
            if (account != null) {
                accountsByMessage.put(message, account);
                ((List) messagesByAccount.computeIfAbsent(account, new ListFactory(14))).add(message);
                MailStore store = mailStore;
                if (read) {
                    store.markRead(account, message);
                } else {
                    store.markUnread(account, message);
                }
                setMessageFlag(account, message, read);
            }
        }
        selectionMode = false;
        selection.clear();
        for (String account : (Set<String>) messagesByAccount.keySet()) {
            loadMessages(account);
        }
        refreshList();
        new Thread(new MarkReadTask(this, messagesByAccount, read, list, accountsByMessage), "GuruMail-mark-read").start();
    }

    public final void prepareAccount(String account) {
        String normalized = account.toLowerCase(Locale.ROOT);
        if (!preparedAccounts.add(normalized)) {
            return;
        }
        MailOperationRunnable task = new MailOperationRunnable(this, account, normalized, 2);
        accountExecutor.execute(task);
    }

    public final void autoRefresh() {
        if (activityVisible && !currentAccount.isEmpty() && mailStore != null) {
            if (isMultiFolder()) {
                fetchThreads(false);
                return;
            }
            startMailboxSync(false);
        }
    }

    public final GradientDrawable roundedBackground(int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dpToPx(radiusDp));
        if (outlineEnabled) {
            drawable.setStroke(dpToPx(outlineWidth), outlineColor);
        }
        return drawable;
    }

    public final Bitmap decodeScaledBitmap(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        options.inJustDecodeBounds = true;
        try (InputStream stream = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(stream, null, options);
        }
        int max = Math.max(options.outWidth, options.outHeight);
        if (max <= 0) {
            throw new IOException("Immagine non valida");
        }
        // Limit the longer side to the screen size, capped at 3000 px.
        int min = Math.min(3000,
                Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels));
        for (; max / sampleSize > min; sampleSize *= 2) {}
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap;
        try (InputStream stream = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
            if (bitmap == null) {
                throw new IOException("Impossibile leggere l\u2019immagine");
            }
        }
        return bitmap;
    }

    public final void maybeRequestNotifications() {
        if (mailStore != null && !notificationPromptShown && !currentAccount.isEmpty() && !mailStore.notificationsMuted()
                && !getSharedPreferences("notification_settings", 0).getBoolean("notifications_explicit_off", false)
                && !getSharedPreferences("notification_settings", 0)
                .getBoolean("notifications_off_" + currentAccount.toLowerCase(Locale.ROOT), false)) {
            if (!hasNotificationPermission() && getSharedPreferences("notification_settings", 0)
                    .getBoolean("notification_permission_requested", false)) {
                notificationPromptDeferred = true;
                return;
            }
            notificationPromptShown = true;
            refreshMailbox2();
        }
    }

    public final void reopenCustomizeMenu() {
        if (customizeMenuOpen) {
            showCustomizeMenu();
        }
    }

    public final void runMailOperation(ThrowingTask operation, Runnable onSuccess, String sendLabel, Runnable onFailure) {
        String progressText = sendLabel == null ? "Connessione alla posta\u2026" : "Invio in corso\u2026";
        String errorText = sendLabel == null ? getString(com.rallavia.gurumail.R.string.operation_failed) : "Invio non riuscito";
        String account = currentAccount;
        ProgressDialog dialog = ProgressDialog.show(this, "GuruMail", progressText, true, false);
        new Thread(new SendMailTask(this, account, operation, dialog, onSuccess, onFailure, sendLabel, errorText)).start();
    }

    public final void detectLanguage(MailMessage message, TextView view, int generation) {
        String body = message.body;
        if (body != null && !body.isEmpty() && renderGeneration == generation && view.isAttachedToWindow()) {
            LanguageIdentifierImpl identifier = StyleMatch.getClient();
            int length = message.body.length();
            String text = message.body;
            TranslationTask task = identifier.e(length > 2000 ? text.substring(0, 2000) : text);
            LanguageDetectCallback2 callback = new LanguageDetectCallback2(this, identifier, generation, view);
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, callback);
            task.addOnFailureListener(new LanguageDetectCallback2(this, identifier, generation, view));
        }
    }

    public final void restoreSavedAccount() {
        currentAccount = savedAccount;
        currentPassword = savedPassword;
        currentFolder = savedFolder;
        currentFilter = "";
        reloadFolderMessages();
    }

    public final void showHiddenSenders() {
        ArrayList labels = new ArrayList<>();
        ArrayList accounts = new ArrayList<>();
        ArrayList senders = new ArrayList<>();
        Iterator iterator = (isMultiFolder() ? mailStore.getAccounts() : Collections.singletonList(currentAccount)).iterator();
        while (true) {
            boolean hasNext = iterator.hasNext();
            int index = 0;
            if (!hasNext) {
                break;
            }
            String account = (String) iterator.next();
            ArrayList hidden = mailStore.getHiddenSenders(account);
            int size = hidden.size();
            while (index < size) {
                Object item = hidden.get(index);
                index++;
                String sender = (String) item;
                accounts.add(account);
                senders.add(sender);
                labels.add("\ud83d\ude48  " + sender + "  \u00b7  " + account);
            }
        }
        if (labels.isEmpty()) {
            AlertDialog dialog = new ActivityAlertBuilder(this, this).setTitle("Mittenti nascosti nell\u2019app")
                    .setMessage("Nessun mittente nascosto. Il blocco nell\u2019app nasconde i messaggi in tutte le cartelle, ma non crea una regola presso il provider.")
                    .setPositiveButton("Indietro", new MenuClickListener(this, 7)).setOnCancelListener(new CancelHandler2(this, 16)).create();
            dialog.show();
            styleDialog(dialog);
            return;
        }
        AlertDialog.Builder builder = new ActivityAlertBuilder(this, this).setTitle("Mittenti nascosti nell\u2019app");
        CharSequence[] items = (CharSequence[]) labels.toArray(new String[0]);
        AlertDialog dialog = builder.setAdapter(new ThemedListAdapter(this, this, items, 1), new ActionDialogListener2(this, accounts, senders, 9))
                .setNegativeButton("Indietro", new MenuClickListener(this, 8)).setOnCancelListener(new CancelHandler2(this, 17)).create();
        dialog.show();
        styleDialog(dialog);
    }

    public final TextView buildFooterView() {
        StringBuilder builder = new StringBuilder("GuruMail \u00b7 ");
        String version = "?";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        String text = f_2.n(builder, version, " \u00b7 Created by appmaker.example");
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new RelativeSizeSpan(0.78F), 0, text.length(), 33);
        styled.setSpan(new StyleSpan(3), 0, text.length(), 33);
        int linkStart = text.indexOf("appmaker.example");
        styled.setSpan(new ForegroundColorSpan(linkColor), linkStart, text.length(), 33);
        styled.setSpan(new UnderlineSpan(), linkStart, text.length(), 33);
        TextView view = createLabel(12, text, true);
        view.setText(styled);
        view.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(12));
        view.setOnClickListener(new MainMenuClickListener(this, 5));
        return view;
    }
}
