package com.rallavia.gurumail;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.e_2;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import biometric.BiometricAuthenticator;

import crypto.CryptoObjectFactory;

import platform.ContextInjector;

import security.AuthenticatorRules;

import state.ListSnapshot;

import tasks.CallbackRunnable;

import app.ui.AccountMessage;
import app.ui.BitmapCache;
import app.ui.CancelHandle;
import app.ui.ContentTag;
import app.ui.HandlerExecutor;
import app.ui.IconView;
import app.ui.MailActionListener;
import app.ui.MailComparator;
import mail.MailMessage;
import app.ui.MailStore;
import app.ui.MessageListView;
import app.ui.RunnableClickListener;
import app.ui.SendMailTask2;
import mail.SlidingPanel;
import app.ui.SortComparator;
import app.ui.StringLruCache;
import app.ui.UnlockCallback;

public class MainActivity extends FragmentActivity {
    public static final String[] THEME_KEYS = {
            "header", "folder", "canvas", "card", "alternate", "sent", "received", "text", "links",
            "buttons", "selection", "unread", "color_menu_background", "color_menu_text", "outline"
    };
    public static final String[] FOLDER_KEYS = {
            "INBOX", "SPAM", "ALL", "UNREAD", "FAVORITES", "SENT", "DRAFTS", "OUTBOX", "TRASH", "ARCHIVE"
    };
    public static final String[] ACTION_KEYS = {
            "reply", "block_contact", "trash", "toggle_read", "favorite", "copy_address", "copy_body",
            "important", "quick_reply", "reaction", "forward", "reminder", "snooze", "calendar"
    };
    public LinearLayout headerLayout;
    public ProgressDialog loadingDialog;
    public int textColor;
    public int strokeColor;
    public int backToTopColor;
    public MessageListView messageListView;
    public boolean appLocked;
    public EditText[] loginFields;
    public int rowHeight;
    public boolean refreshPending;
    public Spinner folderSpinner;
    public int lineHeight;
    public TextView statusView;
    public boolean settingsChanged;
    public int baseCount;
    public LinearLayout actionBarLayout;
    public MailStore accountStore;
    public boolean darkMode;
    public String composeAccount;
    public String sendAccountLabel;
    public CheckBox selectAllBox;
    public ContentTag threadState;
    public int accentColor = -9733996;
    public int iconColor = -15623224;
    public String savedAccount = "";
    public String savedAccountLabel = "";
    public String savedFolder = "";
    public ArrayList savedMessages = new ArrayList<>();
    public final IdentityHashMap attachmentMap = new IdentityHashMap<>();
    public String currentAccount = "";
    public String currentAccountLabel = "";
    public String activeAccountKey = "";
    public String currentFolder = "INBOX";
    public List messageList = new ArrayList<>();
    public List pendingMessages = new ArrayList<>();
    public final ArrayList<AccountMessage> pendingItems = new ArrayList<>();
    public final IdentityHashMap<MailMessage, String> messageAccounts = new IdentityHashMap<>();
    public boolean multiAccountMode = false;
    public String multiInboxKey = "MULTI_INBOX";
    public boolean selectionMode = false;
    public boolean selectionMode2 = false;
    public final Set expandedKeys = Collections.newSetFromMap(new IdentityHashMap());
    public final BitmapCache imageCache2 = new BitmapCache(256 * 1024, 2);
    public final StringLruCache cacheStats = new StringLruCache(0);
    public final ConcurrentHashMap avatarCache = new ConcurrentHashMap();
    public final ConcurrentHashMap.KeySetView activeKeys2 = ConcurrentHashMap.newKeySet();
    public String draftBody = "";
    public String lastQuery2 = "";
    public boolean accountChooserShown = false;
    public final HashSet collapsedIds = new HashSet<String>();
    public volatile int loadGeneration = 0;
    public volatile String currentStatusText = "";
    public boolean attachmentsReady = false;
    public boolean isPaused = false;
    public final e_2 backPressedCallback2 = new e_2(this, 19);
    public boolean needsRefresh = false;
    public final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
    public final ArrayList activeCancels = new ArrayList<>();
    public final HashSet deletedKeys = new HashSet();
    public final ConcurrentHashMap.KeySetView activeKeys = ConcurrentHashMap.newKeySet();

    @SuppressWarnings("unchecked")
    public final void updateMessageMap(CancelHandle cancel) {
        Map<String, List<MailMessage>> map = cancel.messagesByAccount;
        for (Map.Entry<String, List<MailMessage>> entry : map.entrySet()) {
            String account = entry.getKey();
            for (MailMessage message : entry.getValue()) {
                String key = buildCacheKey(account, message);
                activeKeys.remove(key);
                if (multiAccountMode) {
                    boolean alreadyTracked = false;
                    for (AccountMessage existing : pendingItems) {
                        if (account.equalsIgnoreCase(existing.account) && existing.message == message) {
                            alreadyTracked = true;
                            break;
                        }
                    }
                    if (!alreadyTracked) pendingItems.add(new AccountMessage(account, message));
                    messageAccounts.put(message, account);
                }
                if ((multiAccountMode || account.equalsIgnoreCase(currentAccount)) && !messageList.contains(message)) messageList.add(message);
                if (!attachmentsReady && !currentStatusText.isEmpty() && account.equalsIgnoreCase(currentAccount) && message.address.equalsIgnoreCase(activeAccountKey) && !pendingMessages.contains(message)) pendingMessages.add(message);
                if (threadState != null) {
                    if (threadState.allAccounts || account.equalsIgnoreCase(threadState.account)) {
                        if (!threadState.messages.contains(message)) threadState.messages.add(message);
                    }
                    if (threadState.allAccounts) threadState.messageAccounts.put(message, account);
                    threadState.changed = true;
                }
            }
        }
        MailComparator mailComparator = new MailComparator(this);
        messageList.sort(mailComparator);
        if (multiAccountMode) pendingItems.sort(new SortComparator(mailComparator, 0));
    }

    public final String[] getMenuLabels() {
        return new String[]{getString(R.string.reply),
                getString(R.string.tool_block), getString(R.string.delete),
                getString(R.string.tool_toggle_read), getString(R.string.tool_add_favorite), getString(R.string.tool_copy_address),
                getString(R.string.tool_copy_body), getString(R.string.tool_add_important),
                getString(R.string.quick_replies), getString(R.string.react_to_message), getString(R.string.forward),
                getString(R.string.tool_reminder), getString(R.string.tool_snooze),
                getString(R.string.tool_calendar)};
    }

    public final int mimeColor(String mimeType) {
        String normalized = mimeType == null ? "" : mimeType.toLowerCase(Locale.ROOT);
        if (normalized.equals("application/pdf")) {
            return -3650729;
        }
        if (normalized.startsWith("image/")) {
            return -12808758;
        }
        return backToTopColor;
    }

    public final void submitMessages(List list) {
        ListSnapshot snapshot = captureScrollState();
        showMessages(list);
        int generation = loadGeneration;
        if (snapshot == null) {
            return;
        }
        // Restore the list position once the new content has been laid out
        messageListView.post(new CallbackRunnable(this, generation, snapshot, 4));
    }

    public final void setSelectedReadState(List source, boolean read) {
        Set selectedKeys;
        ArrayList targets = new ArrayList(selectedKeys = expandedKeys);
        if (targets.isEmpty()) {
            Toast.makeText(this, "Seleziona almeno una email", Toast.LENGTH_SHORT).show();
            return;
        }
        String uid = currentAccount;
        String label = currentAccountLabel;
        for (Object obj : targets) {
            MailMessage msg = (MailMessage) obj;
            String key = buildCacheKey(uid, msg);
            if (read) {
                collapsedIds.remove(key);
                accountStore.markRead(uid, msg);
            } else {
                collapsedIds.add(key);
                accountStore.markUnread(uid, msg);
            }
            setMessageFlag(uid, msg, read);
        }
        selectedKeys.clear();
        selectionMode2 = false;
        if (read) {
            submitMessages(source);
        } else if (multiAccountMode) {
            restoreScrollAndReload();
        } else {
            refreshList();
        }
        loadMessages(uid);
        new Thread(new SendMailTask2(this, uid, label, targets, read, source, 3), "GuruMail-chat-read").start();
    }

    public final void restoreFilterState() {
        currentAccount = savedAccount;
        currentAccountLabel = savedAccountLabel;
        currentFolder = savedFolder;
        messageList = new ArrayList(savedMessages);
        activeAccountKey = "";
        selectionMode = false;
        selectionMode2 = false;
        expandedKeys.clear();
    }

    public final FrameLayout buildSwipeActions(SlidingPanel panel, String accountKey, MailMessage message, Runnable restore) {
        FrameLayout root = new FrameLayout(this);
        root.setClipChildren(false);
        LinearLayout actions = new LinearLayout(this);
        actions.setOrientation(0);
        actions.setGravity(16);
        // Only messages with a valid sender address get the full action set
        int messageCapabilities2 = message == null || message.hidden
                || !Patterns.EMAIL_ADDRESS.matcher(message.address == null ? "" : message.address).matches() ? 0 : 1;
        ArrayList<String> configuredActions = new ArrayList<>();
        for (Object obj : loadSwipeActions()) {
            String key = (String) obj;
            if (messageCapabilities2 != 0 || "trash".equals(key)) configuredActions.add(key);
        }
        if (configuredActions.isEmpty()) configuredActions.add("trash");
        String[] labels = getMenuLabels();
        String[] icons = {"reply", "block_contact", "trash", "read", "star", "copy_address", "copy_body", "important", "quick_reply", "reaction", "forward", "schedule", "schedule", "calendar"};
        int panelWidth = dpToPx(56 * configuredActions.size());
        for (Object action : configuredActions) {
            String actionKey = (String) action;
            int index = 0;
            while (index < ACTION_KEYS.length && !ACTION_KEYS[index].equals(actionKey)) index++;
            if (index >= ACTION_KEYS.length) continue;
            int bg = "trash".equals(actionKey) ? -4374706 : "block_contact".equals(actionKey) ? -11377539 : -10274600;
            String icon = icons[index];
            String label = labels[index];
            int size = dpToPx(23);
            FrameLayout button = new FrameLayout(this);
            button.setBackground(createRoundedBackground(bg, 16));
            button.setContentDescription(label);
            button.setTooltipText(label);
            button.setFocusable(true);
            button.setClickable(true);
            button.addView(new IconView(this, icon, -1), new FrameLayout.LayoutParams(size, size, 17));
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(dpToPx(54), -1);
            buttonParams.setMargins(0, 0, dpToPx(2), 0);
            actions.addView(button, buttonParams);
            button.setOnClickListener(new MailActionListener(this, panel, actionKey, accountKey, message, restore, 0));
        }
        root.addView(actions, new FrameLayout.LayoutParams(panelWidth, -1, 8388613));
        root.addView(panel, new FrameLayout.LayoutParams(-1, -2));
        panel.actionsWidth = panelWidth;
        panel.onSwipe = new androidx.activity.b_2(panel, 8);
        return root;
    }

    public final void authenticateBiometric(Runnable onSuccess, Runnable onFail) {
        if (appLocked) {
            return;
        }
        appLocked = true;
        String title = getString(R.string.security_app_lock);
        String description = getString(R.string.security_unlock);
        int sdkInt = Build.VERSION.SDK_INT;
        int authenticators;
        boolean deviceCredentialAllowed;
        String negativeText;
        if (sdkInt >= 30) {
            authenticators = sdkInt >= 30 ? 32783 : 255;
            deviceCredentialAllowed = false;
            negativeText = null;
        } else if (sdkInt < 28) {
            negativeText = getString(R.string.cancel);
            deviceCredentialAllowed = false;
            authenticators = 255;
        } else {
            deviceCredentialAllowed = true;
            authenticators = 0;
            negativeText = null;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        HandlerExecutor executor = new HandlerExecutor(handler);
        UnlockCallback callback = new UnlockCallback(this, onSuccess, onFail);
        FragmentManager fragmentManager = ((androidx.fragment.app.p_2) r_3.c).e;
        androidx.biometric.BiometricViewModel viewModel = (androidx.biometric.BiometricViewModel)
                new BiometricAuthenticator(this).getViewModel(androidx.biometric.BiometricViewModel.class);
        viewModel.d = executor;
        viewModel.e = callback;
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("Title must be set and non-empty.");
        }
        if (!AuthenticatorRules.isSupportedCombination(authenticators)) {
            throw new IllegalArgumentException(new StringBuilder("Authenticator combination is unsupported on API ")
                    .append(sdkInt).append(": ")
                    .append(authenticators != 15
                    ? authenticators != 255
                    ? authenticators != 32768
                    ? authenticators != 32783 ? authenticators != 33023 ? String.valueOf(authenticators) : "BIOMETRIC_WEAK | DEVICE_CREDENTIAL"
                    : "BIOMETRIC_STRONG | DEVICE_CREDENTIAL" : "DEVICE_CREDENTIAL" : "BIOMETRIC_WEAK"
                    : "BIOMETRIC_STRONG").toString());
        }
        boolean credentialAllowed;
        if (authenticators != 0) {
            credentialAllowed = AuthenticatorRules.isDeviceCredentialAllowed(authenticators);
        } else {
            credentialAllowed = deviceCredentialAllowed;
        }
        if (TextUtils.isEmpty(negativeText) && !credentialAllowed) {
            throw new IllegalArgumentException("Negative text must be set and non-empty.");
        }
        if (!TextUtils.isEmpty(negativeText) && credentialAllowed) {
            throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
        }
        androidx.biometric.s_2 promptInfo = new androidx.biometric.s_2(title, description, negativeText, deviceCredentialAllowed, authenticators);
        if (fragmentManager == null) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
            return;
        }
        if (fragmentManager.L()) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().");
            return;
        }
        // Reuse the prompt fragment if one is already attached
        androidx.biometric.BiometricFragment fragment =
                (androidx.biometric.BiometricFragment) fragmentManager.A("androidx.biometric.BiometricFragment");
        if (fragment == null) {
            fragment = new androidx.biometric.BiometricFragment();
            BackStackRecord transaction = new BackStackRecord(fragmentManager);
            transaction.e(0, fragment, "androidx.biometric.BiometricFragment");
            transaction.d(true);
            fragmentManager.x(true);
            fragmentManager.B();
        }
        FragmentActivity activity = fragment.m();
        if (activity == null) {
            Log.e("BiometricFragment", "Not launching prompt. Client activity was null.");
            return;
        }
        androidx.biometric.BiometricViewModel fragmentViewModel = fragment.U;
        fragmentViewModel.f = promptInfo;
        if (authenticators == 0) {
            if (deviceCredentialAllowed) {
                authenticators = 0xff | 0x8000;
            } else {
                authenticators = 255;
            }
        }
        if (sdkInt < 30 && authenticators == 15) {
            fragmentViewModel.g = CryptoObjectFactory.create();
        } else {
            fragmentViewModel.g = null;
        }
        if (fragment.Q()) {
            fragment.U.k = fragment.r(R.string.confirm_device_credential_password);
        } else {
            fragment.U.k = null;
        }
        if (fragment.Q() && new BiometricAuthenticator(new ContextInjector(activity, 1)).canAuthenticate(255) != 0) {
            fragment.U.n = true;
            fragment.S();
            return;
        }
        if (fragment.U.p) {
            fragment.T.postDelayed(new androidx.biometric.n_2(fragment), 600L);
            return;
        }
        fragment.X();
    }

    // Copies the picked image into app storage, keeping the previous wallpaper until the new one is in place
    public final Uri copyWallpaper(Uri uri) throws IOException {
        File wallpaper = new File(getFilesDir(), "gurumail-wallpaper.image");
        File temp = new File(getFilesDir(), "gurumail-wallpaper-selection.tmp");
        File previous = new File(getFilesDir(), "gurumail-wallpaper.previous");
        try (InputStream input = getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(temp)) {
            if (input == null) {
                throw new IOException("Immagine non disponibile");
            }
            byte[] buffer = new byte[32768];
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
        } catch (Exception e) {
            temp.delete();
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException("Impossibile leggere l\u2019immagine", e);
        }
        if (temp.length() == 0L) {
            temp.delete();
            throw new IOException("Immagine vuota");
        }
        previous.delete();
        boolean hadWallpaper = wallpaper.isFile();
        if (hadWallpaper && !wallpaper.renameTo(previous)) {
            temp.delete();
            throw new IOException("Impossibile aggiornare lo sfondo salvato");
        }
        if (!temp.renameTo(wallpaper)) {
            if (hadWallpaper) {
                previous.renameTo(wallpaper);
            }
            temp.delete();
            throw new IOException("Impossibile salvare lo sfondo nell\u2019app");
        }
        previous.delete();
        return Uri.fromFile(wallpaper);
    }

    @SuppressWarnings("unchecked")
    public final void setMessagesReadState(String accountUid, String accountSendUid, List messages, boolean read) {
        IdentityHashMap changes = new IdentityHashMap();
        for (MailMessage item : (List<MailMessage>) messages) {
            changes.put(item, item.readFlag);
            setMessageFlag(accountUid, item, read);
            if (read) {
                collapsedIds.remove(buildCacheKey(accountUid, item));
                accountStore.markRead(accountUid, item);
            } else {
                collapsedIds.add(buildCacheKey(accountUid, item));
                accountStore.markUnread(accountUid, item);
            }
        }
        loadMessages(accountUid);
        if (multiAccountMode) restoreScrollAndReload();
        else refreshList();
        new Thread(new SendMailTask2(this, accountUid, accountSendUid, messages, read, changes, 2), "GuruMail-read-state").start();
    }

    @SuppressWarnings("unchecked")
    public final String resolveMailboxName() {
        String stored = getSharedPreferences("mailbox_session", 0).getString("box", "INBOX");
        if (stored.startsWith("MULTI_CUSTOM:")) {
            String folder = stored.substring(13);
            boolean found = false;
            for (String email : (ArrayList<String>) accountStore.getAccounts()) {
                if (SortingRules.customFolders(accountStore, email).contains(folder)) { found = true; break; }
            }
            if (found) return stored;
        }
        if (SortingRules.isCustomBox(stored)) {
            MailStore store = accountStore;
            if (store != null && SortingRules.customFolders(store,
                    getSharedPreferences("mailbox_session", 0).getString("account", "")).contains(stored.substring(7))) {
                return stored;
            }
        }
        for (String box : FOLDER_KEYS) {
            if (box.equals(stored) || ("MULTI_" + box).equals(stored)) return stored;
        }
        return "INBOX";
    }

    public final void switchMailbox(String folder, boolean restoreList) {
        if (folder.equals(currentFolder)) return;
        if (restoreList) recordRecentMessage();
        multiInboxKey = folder;
        currentFolder = folder;
        reloadMessages();
    }

    public final boolean avatarsEnabled() {
        return getSharedPreferences("appearance", 0).getBoolean("contact_avatars", false)
                && checkSelfPermission("android.permission.READ_CONTACTS") == 0;
    }

    public final ImageButton createRefreshButton(Runnable refresh) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(R.drawable.ic_refresh);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int pad = dpToPx(9);
        button.setPadding(pad, pad, pad, pad);
        button.setImageTintList(ColorStateList.valueOf(iconColor));
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(861049772),
                createRoundedBackground(-2295813, 24), createRoundedBackground(-1, 24)));
        button.setContentDescription(getString(R.string.refresh));
        button.setOnClickListener(new RunnableClickListener(0, refresh));
        return button;
    }
}
