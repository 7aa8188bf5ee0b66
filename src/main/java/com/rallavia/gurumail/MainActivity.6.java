package com.rallavia.gurumail;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.e_2;
import androidx.activity.f_2;
import androidx.emoji2.text.l_2;
import androidx.fragment.app.FragmentActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import app.ui.AccountMessage;
import mail.AccountRunnable;
import mail.AccountStore;
import mail.ActivityClickListener;
import mail.ActivityRunnable;
import mail.DraftClickListener;
import mail.FolderHistoryEntry;
import mail.FolderRunnable;
import mail.HeaderPanel;
import mail.KeyLongClickListener;
import mail.ListClickListener;
import mail.ListHierarchyListener;
import mail.LoginRunnable;
import mail.MailMessage;
import mail.MemoryCache;
import mail.MessageBatch;
import mail.ScreenController;
import mail.SpeechPlayer;
import mail.ThemedDialogBuilder;
import mail.TranslationState;
import mail.WebViewRunnable;
import task.CancelRegistry;
import util.StateHolder;
import widget.ListViewRunnable;

public class MainActivity extends FragmentActivity {
    public static final String[] ACTION_KEYS = {"reply", "block_contact", "trash", "toggle_read", "favorite", "copy_address",
            "copy_body", "important", "quick_reply", "reaction", "forward", "reminder", "snooze", "calendar"};
    public Button actionButton;
    public int currentPage;
    public int fallbackColor;
    public int cardColor;
    public FrameLayout overlayFrame;
    public volatile long lastSyncTime;
    public SpeechPlayer speechPlayer;
    public int borderColor;
    public int iconColor;
    public ProgressDialog progressDialog;
    public AlertDialog speechDialog;
    public int secondaryTextColor;
    public ImageButton menuButton;
    public AudioFocusRequest audioFocusRequest;
    public int dividerColor;
    public int speechGeneration;
    public int headerTextColor;
    public HeaderPanel headerPanel;
    public String credentialKey;
    public EditText[] loginFields;
    public AccountStore accountStore;
    public boolean compactMode;
    public int themeIndex;
    public String pendingFolder;
    public String pendingAccount;
    public String wallpaperUri;
    public Bitmap wallpaperBitmap;
    public boolean boldText;
    public boolean italicText;
    public LinearLayout rootLayout;
    public LinearLayout contentLayout;
    public CheckBox rememberCheckBox;
    public LinearLayout topBar;
    public LinearLayout bottomBar;
    public ProgressDialog taskProgressDialog;
    public ScreenController screenController;
    public ImageButton refreshButton;
    public ObjectAnimator refreshAnimator;
    public TextView titleView;
    public int rowColor = -262657;
    public int rowAltColor = -1050628;
    public int dialogColor = -262657;
    public int dialogTextColor = -15260086;
    public int accentColor = -9029393;
    public String fontFamily = "sans-serif";
    public ArrayList messages = new ArrayList<>();
    public String accountEmail = "";
    public boolean searchActive = false;
    public String currentFolder = "INBOX";
    public List visibleMessages = new ArrayList<>();
    public final ConcurrentHashMap folderCache = new ConcurrentHashMap<>();
    public float wallpaperFocusX = 0.5F;
    public float wallpaperFocusY = 0.5F;
    public float wallpaperZoom = 1.0F;
    public List searchResults = new ArrayList<>();
    public final ArrayList unifiedMessages = new ArrayList<>();
    public final IdentityHashMap messageAccounts = new IdentityHashMap<>();
    public boolean unifiedMode = false;
    public String unifiedFolder = "MULTI_INBOX";
    public String unifiedAccount = "";
    public boolean addingAccount = false;
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final MemoryCache bitmapCache = new MemoryCache(8388608, 0);
    public final ConcurrentHashMap.KeySetView pendingImageKeys = ConcurrentHashMap.newKeySet();
    public final Semaphore downloadPermits = new Semaphore(2);
    public final StateHolder stateHolder = new StateHolder();
    public final ConcurrentHashMap avatarCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap.KeySetView loadingKeys = ConcurrentHashMap.newKeySet();
    public boolean draftSelectionMode = false;
    public final HashSet selectedDrafts = new HashSet<>();
    public final HashSet expandedMessages = new HashSet<>();
    public volatile String activeLoadKey = "";
    public final ArrayDeque folderHistory = new ArrayDeque<>();
    public boolean detailOpen = false;
    public boolean taskRunning = false;
    public final ConcurrentHashMap unifiedFolderCache = new ConcurrentHashMap<>();
    public final e_2 activityCallback = new e_2(this, 19);
    public final CancelRegistry cancelFlags = new CancelRegistry(10);
    public final HashSet reminderKeys = new HashSet<>();
    public final HashSet pendingMessageKeys = new HashSet<>();

    public final void showLocalDrafts() {
        ArrayList accounts;
        if (!isUnifiedView() && !unifiedMode) {
            accounts = accountStore.savedAccounts();
        } else {
            accounts = accountStore.allAccounts();
        }
        ArrayList draftAccounts = new ArrayList<>();
        ArrayList drafts = new ArrayList<>();
        int size = accounts.size();
        int index = 0;
        while (index < size) {
            Object item = accounts.get(index);
            index++;
            String account = (String) item;
            JSONObject draft = accountStore.localDraft(account);
            if (draft != null) {
                draftAccounts.add(account);
                drafts.add(draft);
            }
        }
        boolean empty = draftAccounts.isEmpty();
        HashSet selected = selectedDrafts;
        if (empty) {
            draftSelectionMode = false;
            selected.clear();
        }
        selected.retainAll(draftAccounts);
        showScreen(getString(com.rallavia.gurumail.R.string.tool_local_draft), new ActivityRunnable(this, 19), false);
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(16);
        if (!draftAccounts.isEmpty()) {
            TextView view = createText(22, draftSelectionMode ? "\u2611" : "\u2705", true);
            view.setGravity(17);
            view.setContentDescription(getString(com.rallavia.gurumail.R.string.select_all));
            view.setOnClickListener(new ActivityClickListener(this, 1));
            layout.addView(view, new LinearLayout.LayoutParams(dp(48), dp(48)));
        }
        ArrayList accountsWithoutDraft = new ArrayList<>();
        int accountCount = accounts.size();
        int position = 0;
        while (position < accountCount) {
            Object item = accounts.get(position);
            position++;
            String account = (String) item;
            if (accountStore.localDraft(account) == null) {
                accountsWithoutDraft.add(account);
            }
        }
        if (!accountsWithoutDraft.isEmpty()) {
            TextView view = createText(22, "\u2709\ufe0f", true);
            view.setGravity(17);
            view.setContentDescription(getString(com.rallavia.gurumail.R.string.new_mail));
            view.setOnClickListener(new ListClickListener(this, 0, accountsWithoutDraft));
            layout.addView(view, new LinearLayout.LayoutParams(dp(48), dp(48)));
        }
        if (!draftAccounts.isEmpty() || !accountsWithoutDraft.isEmpty()) {
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(dp(42), dp(42));
            params.setMargins(dp(6), 0, 0, 0);
            layout.addView(createHelpButton(draftSelectionMode ? com.rallavia.gurumail.R.string.help_local_drafts_selection
                    : com.rallavia.gurumail.R.string.help_local_drafts), params);
        }
        contentLayout.addView(layout);
        if (draftAccounts.isEmpty()) {
            contentLayout.addView(createText(16, getString(com.rallavia.gurumail.R.string.local_drafts_empty), false));
        }
        if (draftSelectionMode) {
            contentLayout.addView(createText(14,
                    getString(com.rallavia.gurumail.R.string.local_drafts_selected_count, Integer.valueOf(selected.size())),
                    true));
            LinearLayout toolbar = new LinearLayout(this);
            toolbar.setOrientation(0);
            toolbar.setGravity(17);
            toolbar.setPadding(0, dp(2), 0, dp(2));
            addToolbarAction(toolbar, "trash", com.rallavia.gurumail.R.string.delete, new ActivityRunnable(this, 20));
            addToolbarAction(toolbar, "close", com.rallavia.gurumail.R.string.cancel, new ActivityRunnable(this, 21));
            addHelpButton(toolbar, com.rallavia.gurumail.R.string.help_local_drafts_selection);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.gravity = 1;
            contentLayout.addView(toolbar, params);
        }
        int draftIndex = 0;
        int rowIndex = 0;
        while (draftIndex < draftAccounts.size()) {
            String account = (String) draftAccounts.get(draftIndex);
            JSONObject draft = (JSONObject) drafts.get(draftIndex);
            boolean isSelected = selected.contains(account);
            String recipient = draft.optString("to").trim();
            String subject = draft.optString("subject").trim();
            long updatedAt = draft.optLong("updatedAt", 0L);
            String dateLine = "";
            String formattedDate;
            if (updatedAt > 0L) {
                formattedDate = new SimpleDateFormat("dd/MM/yyyy \u00b7 HH:mm", Locale.getDefault()).format(new Date(updatedAt));
            } else {
                formattedDate = "";
            }
            StringBuilder builder = new StringBuilder()
                    .append(draftSelectionMode ? isSelected ? "\u2611 " : "\u25a1 " : "").append(account);
            String recipientLine;
            if (recipient.isEmpty()) {
                recipientLine = "";
            } else {
                recipientLine = "\n" + getString(com.rallavia.gurumail.R.string.to_recipient, recipient);
            }
            StringBuilder text = builder.append(recipientLine).append(subject.isEmpty() ? "" : "\n".concat(subject));
            if (!formattedDate.isEmpty()) {
                dateLine = "\n".concat(formattedDate);
            }
            TextView view = createText(16, text.append(dateLine).toString(), false);
            view.setPadding(dp(16), dp(15), dp(16), dp(15));
            int nextRowIndex = rowIndex + 1;
            // Alternate row colours
            int rowBackground;
            if (rowIndex % 2 == 0) {
                rowBackground = rowColor;
            } else {
                rowBackground = rowAltColor;
            }
            view.setTextColor(contrastColor(rowBackground));
            view.setBackground(roundedBackground(rowBackground, 16));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.setMargins(0, dp(6), 0, dp(6));
            contentLayout.addView(view, params);
            view.setOnClickListener(new DraftClickListener(this, isSelected, account, draft));
            view.setOnLongClickListener(new KeyLongClickListener(this, account, 0));
            draftIndex++;
            rowIndex = nextRowIndex;
        }
    }

    public final void releaseMessageKeys(MessageBatch batch) {
        for (Map.Entry entry : (Set<Map.Entry>) batch.messagesByAccount.entrySet()) {
            for (MailMessage message : (List<MailMessage>) entry.getValue()) {
                String key = messageKey((String) entry.getKey(), message);
                pendingMessageKeys.remove(key);
            }
        }
    }

    public final void cancelTask(String key) {
        CancelRegistry registry = cancelFlags;
        boolean cancelled;
        synchronized (registry) {
            AtomicBoolean flag = (AtomicBoolean) ((HashMap) registry.flags).get(key);
            cancelled = flag != null && flag.compareAndSet(false, true);
        }
        if (cancelled) {
            taskRunning = false;
            Dialog dialog = taskProgressDialog;
            if (dialog != null) {
                dialog.dismiss();
                taskProgressDialog = null;
            }
        }
    }

    public final void updateTranslationView(TranslationState state) {
        View button = state.toggleButton;
        if (button != null && button.isAttachedToWindow()) {
            state.toggleButton.setEnabled(!state.translating);
            state.toggleButton.setTag(state.translation == null ? null : Boolean.TRUE);
            state.toggleButton.setText(state.translating ? com.rallavia.gurumail.R.string.translation_working
                    : state.translation == null ? com.rallavia.gurumail.R.string.translate_email
                    : com.rallavia.gurumail.R.string.translation_original);
            String translation = state.translation;
            if (translation != null) {
                state.bodyView.setText(formatText(translation));
                applyTextSize(state.bodyView);
                enableLinks(state.bodyView);
            }
        }
    }

    public final void contactSupport() {
        try {
            startActivity(Intent.createChooser(new Intent("android.intent.action.SENDTO",
                    Uri.parse("mailto:support@mailapp.example")),
                    getString(com.rallavia.gurumail.R.string.choose_email_app)));
        } catch (ActivityNotFoundException e) {
            new ThemedDialogBuilder(this, this).setMessage("support@mailapp.example").setPositiveButton("OK", null).show();
        }
    }

    public final void showLoginScreen() {
        detailOpen = false;
        showScreen("GuruMail", addingAccount ? new ActivityRunnable(this, 27)
                : accountStore.savedAccounts().isEmpty() ? null : new ActivityRunnable(this, 28), false);
        contentLayout.addView(createText(19, getString(com.rallavia.gurumail.R.string.welcome), true));
        contentLayout.addView(createText(14, getString(com.rallavia.gurumail.R.string.supported_accounts), false));
        EditText emailInput = createInput(getString(com.rallavia.gurumail.R.string.email_address));
        emailInput.setInputType(33);
        emailInput.setText(addingAccount ? "" : accountEmail);
        contentLayout.addView(emailInput);
        EditText passwordInput = createPasswordInput(getString(com.rallavia.gurumail.R.string.password), contentLayout);
        String[] credentials = accountStore.savedCredentials("quick");
        if (credentials != null && credentials.length == 2) {
            emailInput.setText(credentials[0]);
            passwordInput.setText(credentials[1]);
        }
        loginFields = new EditText[]{emailInput, passwordInput};
        credentialKey = "quick";
        addButton(getString(com.rallavia.gurumail.R.string.open_mail), new l_2(this, emailInput, passwordInput, 6));
        addButton(getString(com.rallavia.gurumail.R.string.manual_setup), new ActivityRunnable(this, 29));
        addButton("Ripristina backup (account e impostazioni)", new LoginRunnable(this, 0));
        if (!accountStore.savedAccounts().isEmpty()) {
            addButton(getString(com.rallavia.gurumail.R.string.saved_account), new ActivityRunnable(this, 28));
        }
        addButton(getString(com.rallavia.gurumail.R.string.login_help), new LoginRunnable(this, 1));
        addButton(getString(com.rallavia.gurumail.R.string.contact_support) + " \u00b7 support@mailapp.example",
                new LoginRunnable(this, 2));
    }

    public final void refreshWebViews(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            webView.post(new WebViewRunnable(this, webView, 1));
            webView.postDelayed(new WebViewRunnable(this, webView, 2), 180L);
            webView.postDelayed(new WebViewRunnable(this, webView, 3), 500L);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                refreshWebViews(group.getChildAt(i));
            }
        }
    }

    public final void stopSpeech() {
        // A new generation invalidates callbacks from the stopped playback
        speechGeneration++;
        SpeechPlayer player = speechPlayer;
        if (player != null) {
            player.stop();
        }
        if (audioFocusRequest != null) {
            ((AudioManager) getSystemService("audio")).abandonAudioFocusRequest(audioFocusRequest);
            audioFocusRequest = null;
        }
        Dialog dialog = speechDialog;
        speechDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void applyFont(TextView view, boolean bold) {
        int style = (!bold && !boldText ? 0 : 1) | (italicText ? 2 : 0);
        view.setTypeface(Typeface.create(fontFamily, style));
    }

    public final int sidePanelWidth() {
        return dp(Math.min(360, Math.max(240, getResources().getConfiguration().screenWidthDp * 3 / 10)));
    }

    public final void pushFolderHistory() {
        String account;
        if (isUnifiedView()) {
            account = unifiedAccount;
        } else {
            account = accountEmail;
        }
        if (account.isEmpty()) {
            return;
        }
        ArrayDeque history = folderHistory;
        if (history.size() >= 32) {
            history.removeFirst();
        }
        history.addLast(new FolderHistoryEntry(account, currentFolder));
    }

    public final void stopRefreshAnimation() {
        Animator animator = refreshAnimator;
        if (animator != null) {
            animator.cancel();
            refreshAnimator = null;
        }
        View button = refreshButton;
        if (button != null) {
            button.setRotation(0.0F);
        }
    }

    public final void setMessageFlag(String account, MailMessage message, boolean currentlyFlagged) {
        String key = messageKey(account, message);
        boolean flagged = !currentlyFlagged;
        message.flagged = flagged;
        for (MailMessage other : (List<MailMessage>) visibleMessages) {
            if (key.equals(messageKey(account, other))) {
                other.flagged = flagged;
            }
        }
        ArrayList unified = unifiedMessages;
        int size = unified.size();
        int index = 0;
        int unifiedIndex = 0;
        while (unifiedIndex < size) {
            Object item = unified.get(unifiedIndex);
            unifiedIndex++;
            AccountMessage entry = (AccountMessage) item;
            if (account.equalsIgnoreCase(entry.account) && key.equals(messageKey(account, entry.message))) {
                entry.message.flagged = flagged;
            }
        }
        ArrayList list = messages;
        int listSize = list.size();
        while (index < listSize) {
            Object item = list.get(index);
            index++;
            MailMessage other = (MailMessage) item;
            if (key.equals(messageKey(account, other))) {
                other.flagged = flagged;
            }
        }
        List results = searchResults;
        if (results != null) {
            for (MailMessage other : (List<MailMessage>) results) {
                if (key.equals(messageKey(account, other))) {
                    other.flagged = flagged;
                }
            }
        }
        Iterator iterator = folderCache.values().iterator();
        while (iterator.hasNext()) {
            for (MailMessage other : (List<MailMessage>) iterator.next()) {
                if (key.equals(messageKey(account, other))) {
                    other.flagged = flagged;
                }
            }
        }
        Iterator unifiedIterator = unifiedFolderCache.values().iterator();
        while (unifiedIterator.hasNext()) {
            for (MailMessage other : (List<MailMessage>) unifiedIterator.next()) {
                if (key.equals(messageKey(account, other))) {
                    other.flagged = flagged;
                }
            }
        }
    }

    public final void showRuleFolderMenu(String account) {
        ArrayList folders = SortingRules.ruleFolders(accountStore, account);
        if (folders.isEmpty()) {
            showFolderDeletion(account);
            return;
        }
        CharSequence[] labels = new CharSequence[folders.size()];
        Runnable[] actions = new Runnable[folders.size()];
        for (int i = 0; i < folders.size(); i++) {
            String folder = (String) folders.get(i);
            labels[i] = f_2.A("\ud83d\uddd1 ", folder);
            actions[i] = new FolderRunnable(this, account, folder, 6);
        }
        showActionMenu(com.rallavia.gurumail.R.string.routing_delete_folder, labels, actions, new AccountRunnable(this, account, 12), 0);
    }

    public final void styleDialog(AlertDialog dialog) {
        int[] buttonIds = {-1, -2, -3};
        for (int i = 0; i < 3; i++) {
            Button button = dialog.getButton(buttonIds[i]);
            if (button != null) {
                styleDialogButton(button);
            }
        }
        applyDialogBackground(dialog, dialogColor, 20);
        if (dialog.getListView() != null) {
            ListView listView = dialog.getListView();
            listView.setBackgroundColor(dialogColor);
            listView.setDivider(null);
            listView.setDividerHeight(0);
            listView.setOnHierarchyChangeListener(new ListHierarchyListener(this));
            listView.post(new ListViewRunnable(this, 8, listView));
        }
        int messageId = getResources().getIdentifier("message", "id", "android");
        if (messageId != 0 && dialog.findViewById(messageId) instanceof TextView) {
            ((TextView) dialog.findViewById(messageId)).setTextColor(dialogTextColor);
        }
        int titleId = getResources().getIdentifier("alertTitle", "id", "android");
        if (titleId != 0 && dialog.findViewById(titleId) instanceof TextView) {
            TextView view = (TextView) dialog.findViewById(titleId);
            view.setTextColor(dialogTextColor);
            applyFont(view, true);
        }
        int[] textButtonIds = {-2, -1, -3};
        for (int i = 0; i < 3; i++) {
            TextView button = dialog.getButton(textButtonIds[i]);
            if (button != null) {
                button.setTextColor(accentColor);
                button.setAllCaps(false);
                applyFont(button, false);
            }
        }
    }

    public final void loadWallpaper() {
        SharedPreferences sharedPreferences = getSharedPreferences("appearance", 0);
        String uri = sharedPreferences.getString("wallpaper", null);
        wallpaperFocusX = clampFocus(sharedPreferences.getFloat("wallpaper_focus_x", 0.5F));
        wallpaperFocusY = clampFocus(sharedPreferences.getFloat("wallpaper_focus_y", 0.5F));
        wallpaperZoom = clampZoom(sharedPreferences.getFloat("wallpaper_zoom", 1.0F));
        if (uri == null) {
            Bitmap previous = wallpaperBitmap;
            wallpaperBitmap = null;
            wallpaperUri = null;
            View root = rootLayout;
            if (root != null) {
                root.setBackgroundColor(0);
            }
            View top = topBar;
            if (top != null) {
                top.setBackground(headerBackground());
            }
            View header = headerPanel;
            if (header != null) {
                header.setBackground(headerBackground());
            }
            View bottom = bottomBar;
            if (bottom != null) {
                bottom.setBackgroundColor(rowAltColor);
            }
            if (previous != null && !previous.isRecycled()) {
                previous.recycle();
            }
        } else {
            try {
                if (uri.equals(wallpaperUri)) {
                    Bitmap current = wallpaperBitmap;
                    if (current != null) {
                        applyWallpaper(current);
                        return;
                    }
                }
                Bitmap bitmap = decodeWallpaper(Uri.parse(uri));
                Bitmap previous = wallpaperBitmap;
                wallpaperUri = uri;
                wallpaperBitmap = bitmap;
                applyWallpaper(bitmap);
                if (previous != null && previous != bitmap && !previous.isRecycled()) {
                    previous.recycle();
                }
            } catch (Exception e) {
                View header = headerPanel;
                if (header != null) {
                    header.setBackgroundColor(fallbackColor);
                }
                View bottom = bottomBar;
                if (bottom != null) {
                    bottom.setBackgroundColor(fallbackColor);
                }
            }
        }
    }
}
