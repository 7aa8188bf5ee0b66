package com.rallavia.gurumail;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioFocusRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.Base64;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.e_2;
import androidx.activity.f_2;
import androidx.activity.n_2;
import androidx.fragment.app.FragmentActivity;

import common.ChoiceOption;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import app.ui.AccountConfig;
import app.ui.AccountMessage;
import app.ui.AiClient;
import app.ui.AuthCallback;
import app.ui.BitmapCache;
import app.ui.CancelHandle;
import app.ui.CancelToken;
import app.ui.CloseDialogListener;
import app.ui.DialogClickHandler;
import app.ui.DownloadState;
import app.ui.EngineThreadFactory;
import app.ui.MailAccount;
import app.ui.MailAppUtils;
import app.ui.MailDialogClickListener;
import app.ui.MailMessage;
import app.ui.MailStore;
import app.ui.MainMenuClickListener;
import app.ui.MarkdownEditText;
import app.ui.StringLruCache;
import app.ui.TtsManager;

public class MainActivity
extends FragmentActivity {
    public MailStore accountStore;
    public String accountEmail = "";
    public int lineHeight;
    public final ArrayList listeners = new ArrayList();
    public final ArrayList deferredCallbacks = new ArrayList();
    public static final ExecutorService backgroundExecutor3 = Executors.newSingleThreadExecutor(new EngineThreadFactory(1));
    public AlertDialog progressDialog;
    public AlertDialog confirmDialog;
    public TextView bannerView;
    public LinearLayout contentLayout;
    public AudioFocusRequest audioFocusRequest;
    public TtsManager activeSession;
    public static final String[] languageCodes = new String[]{"auto", "it", "en", "fr", "de", "es", "pt"};
    public String accountName = "";
    public String currentFolder2 = "INBOX";
    public List messageList = new ArrayList();
    public ImageButton backButton;
    public boolean isLoading = false;

    public final ConcurrentHashMap messageCache = new ConcurrentHashMap();
    public n_2 backPressedCallback;
    public final ArrayList pendingItems = new ArrayList();
    public final IdentityHashMap messageAccounts = new IdentityHashMap();
    public boolean multiAccountMode = false;
    public String multiInboxKey = "MULTI_INBOX";
    public boolean customizeMenuRestored;
    public String currentAccount3 = "";
    public AlertDialog activeDialog;
    public boolean attachmentsReady = false;
    public String ccText = "";
    public String savedFolder = "INBOX";
    public Button replyButton;
    public final Set selectedMessages = Collections.newSetFromMap(new IdentityHashMap());
    public String activeAccountKey = "";
    public final HashSet seenIds = new HashSet();
    public boolean multiAccount = false;
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final BitmapCache imageCache = new BitmapCache(6291456, 1);
    public volatile String currentStatusText = "";
    public final Semaphore downloadPermits = new Semaphore(2);
    public final ExecutorService backgroundExecutor2 = Executors.newFixedThreadPool(2);
    public final ConcurrentHashMap.KeySetView activeTasks = ConcurrentHashMap.newKeySet();
    public final StringLruCache cacheStats = new StringLruCache(0);
    public final ConcurrentHashMap avatarCache = new ConcurrentHashMap();
    public final ConcurrentHashMap.KeySetView activeKeys2 = ConcurrentHashMap.newKeySet();
    public String draftBody = "";
    public MarkdownEditText accountSpinnerAdapter;
    public String lastQuery2 = "";
    public AutoCompleteTextView searchField;
    public boolean filterUnread = false;
    public boolean accountChooserShown = false;
    public final CloseDialogListener autoSaveTask = new CloseDialogListener(this, 2);
    public List accountList;
    public final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
    public boolean isAnimating;
    public DownloadState mailStore;
    public final ArrayDeque navigationStack = new ArrayDeque();
    public TextView titleView;
    public final ChoiceOption dialogCallback = new ChoiceOption(this, 3);
    public long lastRefreshTime2 = 0L;
    public final Handler mainHandler2 = new Handler(Looper.getMainLooper());
    public final e_2 backPressedCallback2 = new e_2(this, 19);
    public int messageDensity;
    public boolean notificationRequested = false;
    public boolean isDeleting = false;
    public final HashMap archiveCache = new HashMap();
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    public AudioFocusRequest audioFocusRequest2;
    public final ArrayList activeCancels = new ArrayList();
    public AlertDialog activeDialog2;

    public static final String[] ACTION_KEYS = new String[]{"reply", "block_contact", "trash", "toggle_read", "favorite", "copy_address", "copy_body", "important", "quick_reply", "reaction", "forward", "reminder", "snooze", "calendar"};

    public final ConcurrentHashMap.KeySetView activeKeys = ConcurrentHashMap.newKeySet();
    public final HashMap folderStates = new HashMap();
    public TextView statusText;
    public int accentColor;
    public int highlightColor = -262657;
    public boolean isBusy;
    public boolean isBold;
    public boolean animateRefresh;
    public boolean appLocked;
    public volatile String pendingFolder = "";
    public String pendingText;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.accountStore = new MailStore(this);
        this.loadAppearance();
        this.appLocked = this.getSharedPreferences("security", 0).getBoolean("app_lock", false);
        Intent intent = this.getIntent();
        if (intent != null && ("com.rallavia.gurumail.OAUTH_COMPLETE".equals(intent.getAction()) || "com.rallavia.gurumail.OAUTH_COMPLETE_CANCEL".equals(intent.getAction()))) {
            this.showLoginScreen();
            this.handleOAuthResult(this.getIntent());
            return;
        }
        for (Object item : this.accountStore.loadMailOperations(null)) {
            MailAccount account = (MailAccount) item;
            for (Object entry : account.messages) {
                String cacheKey = buildCacheKey(account.address, (MailMessage) entry);
                this.activeKeys.add(cacheKey);
            }
        }
        CloseDialogListener task = new CloseDialogListener(this, 5);
        backgroundExecutor3.execute(task);
        if (Build.VERSION.SDK_INT >= 33) {
            this.backPressedCallback = new n_2(this, 2);
            androidx.activity.l_2.i(this.getOnBackInvokedDispatcher(), this.backPressedCallback);
        }
        if (!this.handleNotificationIntent(this.getIntent())) {
            androidx.activity.j_2 retained = (androidx.activity.j_2) this.getLastNonConfigurationInstance();
            AccountConfig config = (AccountConfig) (retained != null ? retained.a : null);
            if (config != null && !config.accountName.isEmpty()) {
                if (config.queue != null) {
                    this.navigationStack.addAll(config.queue);
                }
                this.accountEmail = config.accountName;
                this.accountName = config.userName;
                this.currentFolder2 = config.host;
                this.activeAccountKey = config.password;
                this.messageList = config.folders;
                if (!(this.multiAccountMode = config.useSsl)) {
                    this.renderMailboxList();
                } else {
                    this.multiInboxKey = config.smtpHost;
                    this.currentAccount3 = config.smtpUser;
                    this.ccText = config.smtpPassword;
                    this.savedFolder = config.signature;
                    this.accountList = config.rules;
                    this.pendingItems.addAll(config.pendingIds);
                    for (Object item : this.pendingItems) {
                        AccountMessage pending = (AccountMessage) item;
                        this.messageAccounts.put(pending.message, pending.accountName);
                    }
                    this.reloadFolderMessages();
                }
            } else {
                String screen = this.accountStore.messagePrefs.getString("login_draft_screen", null);
                if (("manual".equals(screen) || "quick".equals(screen)) && (this.accountStore.messagePrefs.getBoolean("login_draft_active", false) || this.accountStore.listAccountAddresses().isEmpty())) {
                    MailStore store = this.accountStore;
                    String[] credentials = store.loadAccount(store.messagePrefs.getString("active_account", null));
                    if (credentials == null) {
                        for (Object address : this.accountStore.listAccountAddresses()) {
                            credentials = this.accountStore.loadAccount((String) address);
                            if (credentials == null) continue;
                            break;
                        }
                    }
                    if (credentials != null) {
                        this.multiAccount = true;
                        this.accountEmail = credentials[0];
                        this.accountName = credentials[1];
                        this.currentFolder2 = this.resolveMailboxName();
                        if (this.isMultiFolder() && this.accountStore.listUnifiedAccounts().size() > 1) {
                            this.multiAccountMode = true;
                            this.multiInboxKey = this.currentFolder2;
                            this.currentAccount3 = this.accountEmail;
                            this.ccText = this.accountName;
                            this.savedFolder = "INBOX";
                            this.accountList = new ArrayList();
                        } else if (this.isMultiFolder()) {
                            this.currentFolder2 = this.currentFolder2.substring(6);
                        }
                    } else {
                        this.multiAccount = false;
                    }
                    if ("manual".equals(screen)) {
                        this.showManualLoginScreen();
                    } else {
                        this.showLoginScreen();
                    }
                    this.handleMailtoIntent(this.getIntent());
                    if (bundle != null && bundle.getBoolean("restore_customize_menu")) {
                        new Handler(Looper.getMainLooper()).post(new CloseDialogListener(this, 6));
                    }
                    return;
                }
                MailStore store = this.accountStore;
                String[] credentials = store.loadAccount(store.messagePrefs.getString("active_account", null));
                if (credentials == null) {
                    for (Object address : this.accountStore.listAccountAddresses()) {
                        credentials = this.accountStore.loadAccount((String) address);
                        if (credentials == null) continue;
                        this.accountStore.setActiveAccount(credentials[0]);
                        break;
                    }
                }
                if (credentials == null) {
                    // Fall back to the credentials kept for notifications: a 12-byte IV followed by the AES-GCM ciphertext
                    SharedPreferences prefs = store.messagePrefs;
                    String[] restored = null;
                    try {
                        String notificationAccount = prefs.getString("notification_account", null);
                        String notificationSecret = prefs.getString("notification_secret", null);
                        if (notificationAccount != null && notificationSecret != null) {
                            String[] decrypted = new String[2];
                            decrypted[0] = notificationAccount;
                            byte[] payload = Base64.decode(notificationSecret, 2);
                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            cipher.init(2, store.getSecretKey(), new GCMParameterSpec(128, payload, 0, 12));
                            decrypted[1] = new String(cipher.doFinal(payload, 12, payload.length - 12), StandardCharsets.UTF_8);
                            restored = decrypted;
                        }
                    } catch (Exception e) {}
                    if (restored != null) {
                        try {
                            this.accountStore.saveAccount(restored[0], restored[1]);
                        } catch (Exception e) {}
                    }
                    credentials = restored;
                }
                if (credentials != null) {
                    SharedPreferences session = this.getSharedPreferences("mailbox_session", 0);
                    String sessionAddress = session.getString("account", credentials[0]);
                    String[] accountCred = this.accountStore.loadAccount(sessionAddress);
                    if (accountCred != null) {
                        credentials = accountCred;
                    }
                    this.accountEmail = credentials[0];
                    this.accountName = credentials[1];
                    this.currentFolder2 = this.resolveMailboxName();
                    ArrayList accounts = this.accountStore.listAccountAddresses();
                    boolean unified = this.getSharedPreferences("mailbox_session", 0).getBoolean("unified", accounts.size() > 1);
                    if (accounts.size() > 1 && unified) {
                        if (!this.isMultiFolder()) {
                            this.currentFolder2 = "MULTI_INBOX";
                        }
                        if (this.accountStore.listUnifiedAccounts().isEmpty()) {
                            this.accountStore.saveUnifiedAccounts(accounts);
                        }
                        this.multiAccountMode = true;
                        this.multiInboxKey = this.currentFolder2;
                        this.currentAccount3 = this.accountEmail;
                        this.ccText = this.accountName;
                        this.savedFolder = "INBOX";
                        this.accountList = new ArrayList();
                        this.reloadMessages();
                    } else {
                        if (this.isMultiFolder()) {
                            this.currentFolder2 = this.currentFolder2.substring(6);
                        }
                        this.multiAccountMode = false;
                        this.loadLocalMailbox();
                    }
                } else {
                    this.showLoginScreen();
                }
            }
            this.handleMailtoIntent(this.getIntent());
            if (bundle != null && bundle.getBoolean("restore_customize_menu")) {
                new Handler(Looper.getMainLooper()).post(new CloseDialogListener(this, 6));
            }
        }
    }

    public LinearLayout actionBarLayout;

    @Override
    public final void onDestroy() {
        this.stopRotation();
        ++this.accentColor;
        DownloadState current = this.mailStore;
        if (current != null) {
            current.cancelled = true;
            if (current.connection != null) {
                current.connection.disconnect();
            }
        }
        this.mailStore = null;
        this.isBusy = false;
        this.listeners.clear();
        this.deferredCallbacks.clear();
        if (this.activeDialog2 != null && this.activeDialog2.isShowing()) {
            this.activeDialog2.dismiss();
        }
        this.activeDialog2 = null;
        if (this.isAnimating) {
            this.unregisterReceiver(this.dialogCallback);
            this.isAnimating = false;
        }
        if (this.confirmDialog != null) {
            this.confirmDialog.dismiss();
        }
        if (this.activeDialog != null) {
            this.activeDialog.dismiss();
            this.activeDialog = null;
        }
        this.delayHandler.removeCallbacksAndMessages(null);
        for (Object item : this.activeCancels) {
            CancelToken token = ((CancelHandle) item).token;
            synchronized (token) {
                if (!token.cancelled && !token.finished) {
                    token.cancelled = true;
                }
            }
        }
        this.activeCancels.clear();
        this.dbExecutor.shutdown();
        this.releaseAudioFocus();
        if (this.activeSession != null) {
            this.activeSession.reset();
            this.activeSession.paused = true;
            if (this.activeSession.tts != null) {
                this.activeSession.tts.shutdown();
            }
        }
        this.stopSpeech();
        for (AiClient aiClient : (ConcurrentHashMap.KeySetView<AiClient, ?>) this.activeTasks) {
            aiClient.cancel();
        }
        this.backgroundExecutor2.shutdownNow();
        this.cacheStats.clear();
        if (Build.VERSION.SDK_INT >= 33 && this.backPressedCallback != null) {
            this.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this.backPressedCallback);
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        if (!this.handleOAuthResult(intent) && !this.handleNotificationIntent(intent)) {
            this.handleMailtoIntent(intent);
        }
    }

    @Override
    public final void onPause() {
        this.animateRefresh = false;
        this.saveDraft();
        this.saveLoginDraft();
        this.lastRefreshTime2 = SystemClock.elapsedRealtime();
        this.stopRotation();
        this.stopSpinner();
        this.mainHandler2.removeCallbacks(this.backPressedCallback2);
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 903) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                this.refreshMailbox2();
            } else {
                this.isDeleting = true;
                Toast.makeText(this, R.string.notification_permission_needed, 1).show();
            }
        }
        if (requestCode == 905) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                this.getSharedPreferences("appearance", 0).edit().putBoolean("contact_avatars", true).apply();
                this.activeKeys2.clear();
                if (this.attachmentsReady) {
                    this.renderMailboxList();
                }
                this.showCustomizeMenu();
            } else {
                Toast.makeText(this, "Avatar non attivati: autorizza l\u2019accesso ai contatti per usare questa opzione", 1).show();
                this.showCustomizeMenu();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.animateRefresh = true;
        this.mainHandler2.removeCallbacks(this.backPressedCallback2);
        if (this.getSharedPreferences("security", 0).getBoolean("app_lock", false) && this.appLocked) {
            if (this.contentLayout != null && this.bannerView == null) {
                TextView label = this.createLabel(20, this.getString(R.string.security_unlock), true);
                label.setGravity(17);
                label.setBackgroundColor(this.highlightColor);
                label.setClickable(true);
                label.setFocusable(true);
                label.setOnClickListener(new MainMenuClickListener(this, 2));
                this.bannerView = label;
                this.contentLayout.addView(this.bannerView, new FrameLayout.LayoutParams(-1, -1));
            }
            CloseDialogListener unlockTask = new CloseDialogListener(this, 8);
            Runnable fallback = new AuthCallback(1);
            this.authenticateBiometric(unlockTask, fallback);
        }
        if (this.accountStore != null) {
            for (Object item : this.accountStore.loadMailOperations(null)) {
                this.scheduleFolderLoad(((MailAccount) item).address);
            }
        }
        if (!this.isAnimating) {
            IntentFilter filter = new IntentFilter(this.getPackageName() + ".ROUTED");
            if (Build.VERSION.SDK_INT >= 33) {
                this.registerReceiver(this.dialogCallback, filter, 4);
            } else {
                this.registerReceiver(this.dialogCallback, filter);
            }
            this.isAnimating = true;
        }
        if (this.accountStore != null) {
            for (Object address : this.accountStore.listAccountAddresses()) {
                SortingRules.scheduleRouting(this, (String) address);
            }
        }
        this.mainHandler2.postDelayed(this.backPressedCallback2, 120000L);
        if (this.lastRefreshTime2 > 0L && this.attachmentsReady && SystemClock.elapsedRealtime() - this.lastRefreshTime2 >= 1000L) {
            this.refreshMailbox();
        }
        this.lastRefreshTime2 = 0L;
        if (this.accountStore != null) {
            if (this.isDeleting && this.hasNotificationPermission()) {
                this.isDeleting = false;
                this.notificationRequested = false;
            }
            this.checkNotificationPermission();
            if (this.attachmentsReady) {
                this.updateRefreshIndicator();
            }
            if (!this.pendingFolder.isEmpty() && this.pendingFolder.equals(this.currentStatusText) && this.backButton != null && this.backButton.isAttachedToWindow()) {
                this.startRotation(this.backButton);
            }
            if (this.accountStore.hasNotificationSecret()) {
                NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
                notificationManager.cancel(1101);
                notificationManager.cancel(1102);
                for (StatusBarNotification statusBarNotification : notificationManager.getActiveNotifications()) {
                    if (statusBarNotification.getId() != 1103 || statusBarNotification.getTag() == null) continue;
                    notificationManager.cancel(statusBarNotification.getTag(), statusBarNotification.getId());
                }
                MailWatch.scheduleRepeating(this);
                MailWatch.scheduleNow(this, true);
            }
        }
        MailAppUtils.checkForUpdate(this, false);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putBoolean("restore_customize_menu", this.customizeMenuRestored);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onStop() {
        if (this.getSharedPreferences("security", 0).getBoolean("app_lock", false)) {
            this.appLocked = true;
        }
        super.onStop();
    }

    public final void showQuickReplyDialog(String recipient, String subject, String account) {
        JSONArray quickReplies = this.loadQuickReplies();
        CharSequence[] titles = new CharSequence[quickReplies.length()];
        for (int index = 0; index < quickReplies.length(); ++index) {
            titles[index] = quickReplies.optJSONObject(index).optString("title");
        }
        AlertDialog dialog = f_2.f(this, this, R.string.quick_replies).setItems(titles, new DialogClickHandler(this, quickReplies, subject, recipient, account, 1)).setPositiveButton(quickReplies.length() == 0 ? R.string.quick_reply_add : R.string.quick_reply_manage, new MailDialogClickListener(this, recipient, subject, account, 1)).setNegativeButton(R.string.cancel, null).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        this.styleDialog(dialog);
    }
}
