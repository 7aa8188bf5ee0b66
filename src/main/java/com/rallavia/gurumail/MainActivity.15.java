package com.rallavia.gurumail;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioFocusRequest;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.e_2;
import androidx.activity.f_2;
import androidx.fragment.app.FragmentActivity;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.ui.AccountActionsListener;
import app.ui.AccountConfig;
import app.ui.AccountMessage;
import app.ui.AccountSelectListener;
import app.ui.ActionDialogListener2;
import app.ui.ActivityAlertBuilder;
import app.ui.BackgroundTask;
import app.ui.BitmapCache;
import app.ui.CacheKeyFunction;
import app.ui.CancelDispatcher;
import app.ui.CancelHandler2;
import app.ui.ChatViewHolder;
import app.ui.ChoiceDialogListener;
import app.ui.ContentTag;
import app.ui.DialogActionListener;
import app.ui.DialogClickListener2;
import app.ui.DownloadState;
import app.ui.EngineThreadFactory;
import app.ui.MailAppUtils;
import app.ui.MailMessage;
import app.ui.MailStore;
import app.ui.MainActionRunnable;
import app.ui.MenuClickListener;
import app.ui.MessageFilter;
import app.ui.MultiChoiceListener;
import app.ui.RunnableDialogListener;
import app.ui.StringArrayFactory;
import app.ui.ThemedListAdapter;
import app.ui.ThreadKeys;
import z4.j_2;

public class MainActivity extends FragmentActivity {

    public static final String[] languageCodes = {"auto", "it", "en", "fr", "de", "es", "pt"};
    public static final String[] fontFamilies = {
            "sans-serif", "serif", "sans-serif-condensed", "monospace", "cursive"};
    public static final int[] fontLabelIds = {
            R.string.font_sans, R.string.font_serif, R.string.font_condensed,
            R.string.font_monospace, R.string.font_cursive};
    public static final Pattern spanPattern =
            Pattern.compile("(?is)<span\\b([^>]*)>((?:(?!<span\\b).)*?)</span\\s*>");
    public static final String[] quickActionKeys = {"reply", "block_contact", "trash", "toggle_read", "favorite",
            "copy_address", "copy_body", "important", "quick_reply", "reaction", "forward", "reminder", "snooze",
            "calendar"};

    public LinearLayout headerLayout;
    public ProgressDialog loadingDialog;
    public AudioFocusRequest audioFocusRequest;
    public int baseCount;
    public String currentFolder;
    public boolean autoRefresh;
    public boolean customizeMenuRestored;
    public MailStore accountStore;
    public j_2 accountSelector;
    public String currentAccount2;
    public AutoCompleteTextView searchField;
    public boolean composeEnabled;
    public EditText subjectField;
    public CheckBox selectAllBox;
    public FrameLayout contentFrame;
    public DownloadState mailStore;
    public ContentTag threadState;
    public List accountList;

    public int accentColor7 = -15304472;
    public int errorColor = -2561548;
    public String fontFamily = "sans-serif";
    public String fallbackKey = "";
    public String filterText = "";
    public String accountEmail = "";
    public String accountName = "";
    public String activeAccountKey = "";
    public boolean alreadyLoaded = false;
    public String currentFolder2 = "INBOX";
    public List messageList = new ArrayList<MailMessage>();
    public float alphaValue = 0.5f;
    public float textScale = 1.0f;
    public List pendingMessages = new ArrayList<MailMessage>();
    public final ArrayList pendingItems = new ArrayList();
    public final IdentityHashMap messageAccounts = new IdentityHashMap();
    public boolean multiAccountMode = false;
    public String multiInboxKey = "MULTI_INBOX";
    public String currentAccount3 = "";
    public String ccText = "";
    public String savedFolder = "INBOX";
    public final Set selectedMessages =
            Collections.newSetFromMap(new IdentityHashMap<MailMessage, Boolean>());
    public final HashSet seenIds = new HashSet();
    public boolean selectionMode = false;
    public boolean selectionMode2 = false;
    public final Set expandedKeys =
            Collections.newSetFromMap(new IdentityHashMap<MailMessage, Boolean>());
    public boolean multiAccount = false;
    public final ExecutorService workerPool =
            Executors.newFixedThreadPool(2, new EngineThreadFactory(2));
    public final WeakHashMap messageKeys = new WeakHashMap();
    public final HashMap iconByPrefix = new HashMap();
    public final BitmapCache dialogFactory = new BitmapCache(384 * 1024, 3);
    public final ConcurrentHashMap.KeySetView inFlightTranslations =
            ConcurrentHashMap.newKeySet();
    // key -> TextView che mostrano il testo in attesa di traduzione
    public final HashMap folderCounts = new HashMap();
    public final ConcurrentHashMap.KeySetView activeKeys2 = ConcurrentHashMap.newKeySet();
    public String searchQuery = "";
    public int pageSize = 40;
    public String draftBody = "";
    public boolean filterStarred = false;
    public boolean accountChooserShown = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final HashSet collapsedIds = new HashSet();
    public volatile int loadGeneration = 0;
    public final ArrayDeque navigationStack = new ArrayDeque();
    public boolean attachmentsReady = false;
    public boolean isPaused = false;
    public int hiddenVisibility = View.GONE;
    public boolean isCleanView = false;
    public String moveTarget = "";
    public final ConcurrentHashMap messagesByFolder = new ConcurrentHashMap();
    public final e_2 backPressedCallback2 =
            new e_2(this, 19);
    public final k1.AccountFilter bodyCache =
            new k1.AccountFilter(10);
    public final HashSet deletedKeys = new HashSet();

    public final int findSignatureStart(CharSequence plainBody, String accountKey) {
        JSONObject sig = accountStore.loadSignature(accountKey);
        if (sig == null || !sig.optBoolean("enabled", true)) return -1;
        String clean = plainBody == null ? "" : plainBody.toString();
        String signature = MailAppUtils.htmlToSpannable(this, sig.optString("body", ""),
                sig.optString("html", "")).toString();
        if (signature.isEmpty() || !clean.endsWith(signature)) return -1;
        int start = clean.length() - signature.length();
        while (start > 0 && clean.charAt(start - 1) == '\n') start--;
        return start;
    }

    public final void switchFolder(String folder) {
        if (isMultiFolder() || multiAccountMode) {
            recordRecentMessage();
            accountEmail = currentAccount3;
            accountName = ccText;
            if (!accountEmail.isEmpty()) accountStore.setActiveAccount(accountEmail);
            multiAccountMode = false;
            pendingItems.clear();
            messageAccounts.clear();
            selectionMode = false;
            selectedMessages.clear();
            seenIds.clear();
            searchQuery = "";
            pageSize = 40;
            currentFolder2 = folder;
            activeAccountKey = "";
            messageList = new ArrayList<MailMessage>();
            loadLocalMailbox();
            return;
        }
        openFolder(folder);
    }

    public final void showUnifiedSelectionDialog(Runnable afterSave) {
        ArrayList addresses = accountStore.listAccountAddresses();
        if (addresses.isEmpty()) return;
        ArrayList selected = new ArrayList(accountStore.listUnifiedAccounts());
        boolean[] checked = new boolean[addresses.size()];
        for (int i = 0; i < addresses.size(); i++) {
            checked[i] = selected.contains(addresses.get(i));
        }
        AlertDialog dialog = f_2.f(this, this,
                        R.string.unified_selection)
                .setMultiChoiceItems((CharSequence[])
                                addresses.stream()
                                .map(new app.ui.ObjectFactory(25))
                                .toArray(new StringArrayFactory(2)),
                        checked, new MultiChoiceListener(selected, addresses, 1))
                .setNegativeButton(R.string.back, new RunnableDialogListener(1, afterSave))
                .setOnCancelListener(new CancelDispatcher(1, afterSave))
                .setPositiveButton(R.string.save, new AccountSelectListener(this,
                        selected, afterSave, 1))
                .create();
        dialog.show();
        styleDialog(dialog);
    }

    public final ChatViewHolder resolveAccountState(MailMessage message) {
        String key = (String) messageKeys.computeIfAbsent(
                message, new CacheKeyFunction(this, message));
        return (ChatViewHolder) iconByPrefix.computeIfAbsent(
                key, new app.ui.ObjectFactory(18));
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        if (isPaused) return null;
        AccountConfig state = new AccountConfig();
        state.accountName = accountEmail;
        state.userName = accountName;
        state.host = currentFolder2;
        state.password = activeAccountKey;
        state.folders = messageList;
        state.queue = new ArrayList(navigationStack);
        state.useSsl = multiAccountMode;
        if (state.useSsl) {
            state.smtpHost = multiInboxKey;
            state.smtpUser = currentAccount3;
            state.smtpPassword = ccText;
            state.signature = savedFolder;
            state.rules = accountList;
            state.pendingIds = new ArrayList(pendingItems);
        }
        return state;
    }

    public final void showRemoveAccountDialog() {
        ArrayList addresses = accountStore.listAccountAddresses();
        if (addresses.isEmpty()) { showAccountOptions(); return; }
        AlertDialog dialog = f_2.f(this, this,
                        R.string.choose_account_to_remove)
                .setAdapter(new ThemedListAdapter(this, this,
                                (CharSequence[]) addresses.stream()
                                        .map(new app.ui.ObjectFactory(28)).toArray(new StringArrayFactory(3)), 1),
                        new AccountActionsListener(this, addresses, 6))
                .setNegativeButton(R.string.back, new MenuClickListener(this, 3))
                .setOnCancelListener(new CancelHandler2(this, 14)).create();
        dialog.show();
        styleDialog(dialog);
    }

    public final void restoreFolderState() {
        multiAccount = false;
        if (multiAccountMode) {
            accountEmail = currentAccount3;
            accountName = ccText;
            currentFolder2 = multiInboxKey;
            fetchThreads(false);
        } else renderMailboxList();
    }

    public final void launchBackupDocumentPicker(boolean isExport) {
        Intent intent = new Intent(isExport ? Intent.ACTION_CREATE_DOCUMENT
                : Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        if (isExport) intent.putExtra(Intent.EXTRA_TITLE, "GuruMail-backup.zip");
        int code = isExport ? 905 : 906;
        try { startActivityForResult(intent, code); }
        catch (Exception e) {
            Toast.makeText(this, "Impossibile aprire il gestore dei file",
                    Toast.LENGTH_LONG).show();
            runPendingRefresh();
        }
    }

    public final void showTypographyDialog() {
        SharedPreferences prefs = getSharedPreferences("appearance", MODE_PRIVATE);
        String currentFamily = prefs.getString("font_family", "sans-serif");
        int currentIndex = java.util.Arrays.asList(fontFamilies).indexOf(currentFamily);
        if (currentIndex < 0) currentIndex = 0;
        // "B  <grassetto>: ON/OFF" e "I  <corsivo>: ON/OFF" usano le stringhe localizzate.
        String boldOn = f_2.k(this,
                prefs.getBoolean("text_bold", false) ? R.string.menu_on : R.string.menu_off,
                new StringBuilder("B  ").append(getString(R.string.typography_bold)).append(": "));
        SpannableString boldLine = new SpannableString(boldOn);
        boldLine.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StringBuilder italicLabel = new StringBuilder();
        italicLabel.append("I  ");
        italicLabel.append(getString(R.string.typography_italic));
        italicLabel.append(": ");
        String italicOn = f_2.k(this, prefs.getBoolean("text_italic", false)
                ? R.string.menu_on : R.string.menu_off, italicLabel);
        SpannableString italicLine = new SpannableString(italicOn);
        italicLine.setSpan(new StyleSpan(Typeface.ITALIC), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StringBuilder fontLabel = new StringBuilder();
        fontLabel.append("\uD83D\uDD24  ");
        fontLabel.append(getString(R.string.font_choice));
        fontLabel.append(": ");
        CharSequence[] items = {
                f_2.k(this, fontLabelIds[currentIndex],
                        fontLabel), boldLine, italicLine
        };
        AlertDialog dialog = f_2.f(this, this,
                        R.string.typography)
                .setAdapter(new ThemedListAdapter(this, this, items, 1),
                        new DialogActionListener(this, 1, prefs))
                .setNegativeButton(R.string.back, new DialogClickListener2(this, 0))
                .setOnCancelListener(new CancelHandler2(this, 1)).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        styleDialog(dialog);
    }

    public final void showBackupContentsDialog() {
        int[] flags = {1, 2, 4, 8, 16, 32, 64, 128, 256};
        int[] labels = {
                R.string.backup_accounts, R.string.backup_appearance,
                R.string.backup_wallpaper, R.string.backup_icon, R.string.backup_sounds,
                R.string.backup_session, R.string.backup_recipients, R.string.backup_models,
                R.string.backup_gemini};
        String[] items = new String[labels.length + 1];
        items[0] = f_2.k(this,
                R.string.backup_select_all, new StringBuilder("\u2705  "));
        boolean[] checked = new boolean[items.length];
        java.util.Arrays.fill(checked, true);
        String[] ic = {"\ud83d\udce7", "\ud83c\udfa8", "\ud83d\uddbc\ufe0f", "\ud83c\udfe0", "\ud83d\udd14",
                "\ud83d\udd10", "\ud83d\udc65", "\ud83c\udf10", "\u2728"};
        for (int i = 0; i < labels.length; i++) {
            StringBuilder sb = new StringBuilder();
            sb.append(ic[i]).append("  ");
            items[i + 1] = f_2.k(this, labels[i], sb);
        }
        AlertDialog dialog = f_2.f(this, this,
                        R.string.backup_contents)
                .setMultiChoiceItems(items, checked,
                        new ChoiceDialogListener(checked, 0))
                .setNegativeButton(R.string.cancel, new DialogClickListener2(this, 1))
                .setOnCancelListener(new CancelHandler2(this, 2))
                .setPositiveButton(R.string.backup_continue,
                        new ActionDialogListener2(this, flags, checked, 0))
                .create();
        dialog.show();
        styleDialog(dialog);
    }

    public final void resetAndRecreate() {
        clearLoginDrafts();
        isPaused = true;
        alreadyLoaded = false;
        customizeMenuRestored = false;
        recreate();
    }

    public final void switchAccountFolder(String address, String folderPath) {
        String[] config = accountStore.loadAccount(address);
        if (config == null) return;
        if (!isMultiFolder() && !multiAccountMode) {
            multiAccountMode = false;
            pendingItems.clear();
            messageAccounts.clear();
            accountEmail = config[0];
            accountName = config[1];
            accountStore.setActiveAccount(accountEmail);
            resetPagingState();
            openFolder(SortingRules.toFolderKey(folderPath));
        } else {
            resetPagingState();
            switchMailbox("MULTI_CUSTOM:" + folderPath, true);
        }
    }

    public final void applyActionToSelection(final String action) {
        List targetMessages = new ArrayList(selectedMessages);
        // Nella vista "tutte le cartelle" le azioni INBOX/SPAM escludono i messaggi scartati dal filtro.
        if (("ALL".equals(currentFolder2)
                || "MULTI_ALL".equals(currentFolder2))
                && ("INBOX".equals(action) || "SPAM".equals(action))) {
            targetMessages.removeIf(new MessageFilter(action, 0));
        }
        if (targetMessages.isEmpty()) { Toast.makeText(this,
                "Seleziona almeno una email", Toast.LENGTH_SHORT).show(); return; }
        if ("DELETE".equals(action)) {
            new ActivityAlertBuilder(this, this)
                    .setTitle("Eliminare definitivamente " + targetMessages.size() + " email?")
                    .setMessage("Non potrai recuperarle dal cestino.")
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.delete,
                            new AccountActionsListener(this, targetMessages, 1)).show();
        } else {
            LinkedHashMap grouped = new LinkedHashMap();
            LinkedHashMap accountInfo = new LinkedHashMap();
            for (Object item : targetMessages) {
                MailMessage message = (MailMessage) item;
                String owner = isMultiFolder()
                        ? (String) messageAccounts.get(message) : accountEmail;
                if (owner == null) continue;
                ((List) grouped.computeIfAbsent(owner, new app.ui.ObjectFactory(19)))
                        .add(message);
                accountInfo.put(owner, accountStore.loadAccount(owner));
            }
            applyMessageRemoval(grouped, accountInfo, action);
        }
    }

    public final void startBackupOrRestore(boolean backup) {
        if (!attachmentsReady) alreadyLoaded = false;
        if (backup) showBackupContentsDialog();
        else launchBackupDocumentPicker(false);
    }

    public final void updateTranslatedText(String key, String originalText, String translated, TextView fallback) {
        inFlightTranslations.remove(key);
        String text = translated != null ? translated : originalText;
        if (translated != null) dialogFactory.put(key, translated);
        Set holders = (Set) folderCounts.remove(key);
        if (holders == null && fallback != null) holders = Collections.singleton(fallback);
        if (holders != null) {
            for (Object obj : holders) {
                TextView w = (TextView) obj;
                if (!isCleanView || !w.isAttachedToWindow() || !key.equals(w.getTag())) continue;
                w.setText(text);
            }
        }
    }

    public final void confirmOpenExternalLink(Uri uri) {
        if (uri == null) return;
        AlertDialog.Builder dialog = f_2.f(this, this,
                        R.string.mail_external_link_title)
                .setMessage(getString(R.string.mail_external_link_message) + "\n\n" + uri);
        dialog.setPositiveButton(
                R.string.mail_open_link, new DialogActionListener(this, 6, uri));
        dialog.setNegativeButton(R.string.cancel, null).show();
    }

    public final String buildMessageKey2(MailMessage message) {
        String account = isMultiFolder()
                ? (String) messageAccounts.get(message) : accountEmail;
        return (account == null ? "" : account.toLowerCase(Locale.ROOT)) + "\n"
                + message.folder + "\n" + message.uid + "\n" + message.messageId;
    }

    public final void openFolder(String folder) {
        if (!accountEmail.isEmpty() || hasUnifiedAccounts()) {
            if (multiAccountMode || isMultiFolder()) {
                switchMailbox(folder.startsWith("MULTI_") ? folder
                        : "MULTI_" + folder, true);
                return;
            }
            if (currentFolder2.equals(folder)) {
                loadLocalMailbox();
                return;
            }
            recordRecentMessage();
            selectionMode = false;
            selectedMessages.clear();
            searchQuery = "";
            pageSize = 40;
            currentFolder2 = folder;
            loadLocalMailbox();
        }
    }

    public final void invalidateCacheEntry(String key, boolean isTranslation) {
        synchronized (bodyCache) {
            if (isTranslation) ((HashMap) bodyCache.valuesByKey).remove(key);
            else ((HashSet) bodyCache.keys).remove(key);
        }
        runOnUiThread(new MainActionRunnable(this, 9));
    }

    public final void openMessageAndLoadThread(MailMessage message, List threadMessages) {
        if (attachmentsReady && contentFrame != null && headerLayout != null)
            threadState = new ContentTag(this);
        collapsedIds.clear();
        if (isMultiFolder()) {
            String owner = (String) messageAccounts.get(message);
            String folder = message.address;
            selectionMode2 = false;
            expandedKeys.clear();
            collapsedIds.clear();
            hiddenVisibility = View.GONE;
            String[] config = accountStore.loadAccount(owner);
            if (config == null) { Toast.makeText(this,
                    "Account non disponibile", Toast.LENGTH_LONG).show(); return; }
            accountEmail = config[0];
            accountName = config[1];
            currentFolder2 = "ALL";
            messageList = new ArrayList();
            List view = new ArrayList();
            String pivot = ThreadKeys.keyOf(threadMessages.isEmpty()
                    ? null : (MailMessage) threadMessages.get(0));
            for (Object item : pendingItems) {
                AccountMessage item2 = (AccountMessage) item;
                if (item2.accountName.equalsIgnoreCase(accountEmail)) {
                    messageList.add(item2.message);
                    if (folder.equalsIgnoreCase(item2.message.address)
                            && (pivot.isEmpty() || pivot.equals(ThreadKeys.keyOf(item2.message))))
                        view.add(item2.message);
                }
            }
            activeAccountKey = folder;
            String historyKey = buildNormalizedKey(owner, folder) + "|" + pivot;
            List cached = (List) messagesByFolder.get(historyKey);
            if (cached != null) {
                LinkedHashMap merged = new LinkedHashMap();
                for (Object item4 : cached) {
                    MailMessage cached2 = (MailMessage) item4;
                    merged.put(cached2.folder + ":" + cached2.uid + ":" + cached2.messageId, cached2);
                }
                for (Object item3 : view) {
                    MailMessage view2 = (MailMessage) item3;
                    merged.putIfAbsent(view2.folder + ":" + view2.uid + ":" + view2.messageId, view2);
                }
                view = new ArrayList(merged.values());
            }
            for (Object item5 : view) {
                MailMessage message2 = (MailMessage) item5;
                accountStore.clearArrival(accountEmail, message2);
                message2.newArrival = false;
            }
            renderList(view);
            if (cached == null) {
                int generation = loadGeneration;
                String historyAccount = activeAccountKey;
                String displayName = accountName;
                String folderName = historyScope();
                String historyCacheKey = MailAppUtils.appendSignature(
                        historyAccount, folderName) + "|" + pivot;
                new Thread(new BackgroundTask(this, owner,
                        historyCacheKey, displayName, historyAccount, folderName, pivot,
                        historyKey, generation, view),
                        "GuruMail-unified-history").start();
            }
        } else {
            selectionMode2 = false;
            expandedKeys.clear();
            hiddenVisibility = View.GONE;
            activeAccountKey = message.address;
            for (Object item6 : threadMessages) {
                MailMessage message4 = (MailMessage) item6;
                accountStore.clearArrival(accountEmail, message4);
                message4.newArrival = false;
            }
            String pivot2 = ThreadKeys.keyOf(message);
            String historyKey2 = buildNormalizedKey(accountEmail, activeAccountKey) + "|" + pivot2;
            List cached2 = (List) messagesByFolder.get(historyKey2);
            List view3 = new ArrayList(threadMessages);
            if (cached2 != null) {
                LinkedHashMap merged2 = new LinkedHashMap();
                for (Object item8 : cached2) {
                    MailMessage cached3 = (MailMessage) item8;
                    merged2.put(cached3.folder + ":" + cached3.uid + ":" + cached3.messageId, cached3);
                }
                for (Object item7 : view3) {
                    MailMessage view4 = (MailMessage) item7;
                    merged2.putIfAbsent(view4.folder + ":" + view4.uid + ":" + view4.messageId, view4);
                }
                view3 = new ArrayList(merged2.values());
            }
            renderList(view3);
            if (cached2 == null) {
                final int generation2 = loadGeneration;
                final String historyAccount2 = activeAccountKey;
                final String historyName2 = accountEmail;
                final String displayName2 = accountName;
                String folderName2 = historyScope();
                String historyCacheKey2 = MailAppUtils.appendSignature(
                        historyAccount2, folderName2) + "|" + pivot2;
                List threadCopy = new ArrayList(threadMessages);
                new Thread(new BackgroundTask(this, historyName2,
                        historyCacheKey2, displayName2, historyAccount2, folderName2, pivot2,
                        historyKey2, threadCopy, generation2)).start();
            }
        }
    }
}
