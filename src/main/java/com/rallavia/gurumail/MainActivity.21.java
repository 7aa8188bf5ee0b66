package com.rallavia.gurumail;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.f_2;
import androidx.fragment.app.q_2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;

import auth.AuthCallback;
import provider.ProviderConfig;
import app.ui.ActionClickListener;
import app.ui.ActionRunnable;
import app.ui.ActivityAction;
import app.ui.ActivityAlertBuilder;
import app.ui.BitmapCache;
import app.ui.DialogDismissListener;
import ui.DownloadState;
import app.ui.MailStore;
import app.ui.MainActionRunnable;
import app.ui.MainActionRunnable2;

public class MainActivity extends q_2 {
    public static final String[] languageCodes = {"auto", "it", "en", "fr", "de", "es", "pt"};

    public static final String[] ACTION_KEYS = {
            "reply",
            "block_contact",
            "trash",
            "toggle_read",
            "favorite",
            "copy_address",
            "copy_body",
            "important",
            "quick_reply",
            "reaction",
            "forward",
            "reminder",
            "snooze",
            "calendar"
    };

    public int messageOffset;
    public MailStore accountStore;
    public boolean hasMoreOnServer;
    public AuthorizationService authService;
    public LinearLayout mainLayout;
    public String lastQuery;
    public String pendingEmail;
    public AutoCompleteTextView searchInput;
    public CheckBox selectAllBox;
    public AlertDialog activeDialog;
    public DownloadState downloadState;
    public int selectedIndex;
    public ImageButton menuButton;
    public final ArrayList listeners = new ArrayList<>();

    public int backgroundColor = -262657;
    public int surfaceColor = -262657;
    public int textColor = -15260086;
    public boolean multiAccountMode = false;
    public String currentFolder = "INBOX";
    public List messageList = new ArrayList<>();
    public boolean isLoading = false;
    public final ArrayList selectedMessages = new ArrayList<>();
    public String currentAccount = "MULTI_INBOX";
    public String savedFolder = "INBOX";

    public final Semaphore firstLoadSemaphore   = new Semaphore(2);
    public final BitmapCache avatarMemoryCache  = new BitmapCache(512 * 768, 3);
    public final HashMap folderMessageCache     = new HashMap<>();
    public final ConcurrentHashMap emailToBucket = new ConcurrentHashMap<>();
    public final ConcurrentHashMap.KeySetView fullyLoadedFolders = ConcurrentHashMap.newKeySet();
    public boolean privacyOverlayVisible = false;
    public boolean accountValidationInProgress = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final boolean handleUnifiedOAuthResult(Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        if (!"com.rallavia.gurumail.OAUTH_COMPLETE".equals(action)
                && !"com.rallavia.gurumail.OAUTH_COMPLETE_CANCEL".equals(action)) {
            return false;
        }
        String provider = intent.getStringExtra("provider");
        String email = intent.getStringExtra("email");
        // Fall back to the values saved when the login was started
        if (provider == null || email == null) {
            SharedPreferences prefs = getSharedPreferences("oauth_login", 0);
            provider = prefs.getString("provider", null);
            email = prefs.getString("email", null);
        }
        getSharedPreferences("oauth_login", 0).edit().clear().apply();

        if ("com.rallavia.gurumail.OAUTH_COMPLETE_CANCEL".equals(action)) {
            showLoginScreen();
            return true;
        }
        if (provider == null || email == null) {
            showLoginScreen();
            return true;
        }

        AuthorizationResponse authResponse = intent.hasExtra(AuthorizationResponse.EXTRA_RESPONSE)
                ? AuthorizationResponse.fromIntent(intent) : null;
        AuthorizationException errorResponse = intent.hasExtra(AuthorizationException.EXTRA_EXCEPTION)
                ? AuthorizationException.fromIntent(intent) : null;

        if (authResponse == null) {
            showLoginScreen();
            String message = errorResponse != null ? errorResponse.errorDescription
                    : "Il provider non ha completato l\u2019accesso.";
            new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, message, 1));
            return true;
        }

        ProviderConfig authConfig;
        if ("microsoft".equals(provider)) {
            List<String> scope = Arrays.asList(
                    "openid", "email", "profile", "offline_access",
                    "https://outlook.office.com/IMAP.AccessAsUser.All",
                    "https://outlook.office.com/SMTP.Send"
            );
            authConfig = new ProviderConfig(
                    "microsoft",
                    "msauth://com.rallavia.gurumail/5HWKXaq4N8BE4+sodptTfFH+kYM=",
                    1
            );
        } else if ("aol".equals(provider)) {
            List<String> scope = Arrays.asList(
                    "openid", "email", "profile", "mail-r", "mail-w"
            );
            authConfig = new ProviderConfig(
                    "aol",
                    "com.rallavia.gurumail:/oauth2redirect",
                    1
            );
        } else {
            List<String> scope = Arrays.asList(
                    "openid", "email", "profile", "mail-r", "mail-w"
            );
            authConfig = new ProviderConfig(
                    "yahoo",
                    "com.rallavia.gurumail:/oauth2redirect",
                    1
            );
        }

        if (authService == null) authService = new AuthorizationService(this);
        String nonce = authResponse.request.nonce;
        authService.performTokenRequest(
                authResponse.createTokenExchangeRequest(),
                new AuthCallback(this, authConfig, email, nonce));
        return true;
    }

    public final void requestHomeShortcut(Bitmap bitmap) {
        ShortcutManager sm = getSystemService(ShortcutManager.class);
        if (sm == null || !sm.isRequestPinShortcutSupported()) {
            bitmap.recycle();
            Toast.makeText(this, R.string.custom_home_icon_unsupported, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            int targetSize = 192;
            Bitmap shortcutBitmap = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shortcutBitmap);
            float scale = Math.min(targetSize / (float) bitmap.getWidth(), targetSize / (float) bitmap.getHeight());
            int drawWidth = Math.round(bitmap.getWidth() * scale);
            int drawHeight = Math.round(bitmap.getHeight() * scale);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bitmap, null,
                    new Rect((targetSize - drawWidth) / 2, (targetSize - drawHeight) / 2,
                            (targetSize + drawWidth) / 2, (targetSize + drawHeight) / 2), paint);
            bitmap.recycle();

            Intent launchIntent = new Intent(this, MainActivity.class)
                    .setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER);
            ShortcutInfo shortcut = new ShortcutInfo.Builder(this, "custom_home_" + System.currentTimeMillis())
                    .setShortLabel(getString(R.string.app_name))
                    .setIcon(Icon.createWithBitmap(shortcutBitmap))
                    .setIntent(launchIntent)
                    .build();

            if (sm.requestPinShortcut(shortcut, null)) {
                try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), "gurumail-home-icon.png"))) {
                    shortcutBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else {
                Toast.makeText(this, R.string.custom_home_icon_failed, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ignored) {
            Toast.makeText(this, R.string.custom_home_icon_failed, Toast.LENGTH_LONG).show();
        }
    }

    public final void showFolderMenu(boolean showAccountFolders) {
        String[] folderKeys = {"INBOX", "SPAM", "ALL", "UNREAD", "SENT", "DRAFTS", "OUTBOX", "TRASH", "FAVORITES", "ARCHIVE"};
        int[] menuLabels = {
                R.string.inbox,
                R.string.spam,
                R.string.all_mail,
                R.string.unread_mail,
                R.string.sent,
                R.string.drafts,
                R.string.outbox,
                R.string.trash,
                R.string.favorites,
                R.string.tool_archive
        };
        String[] serverKeys = {"mail", "spam", "mail", "unread", "send", "draft", "schedule", "trash", "star", "archive"};
        Runnable[] folderActions = new Runnable[10];
        for (int i = 0; i < 10; i++) {
            String folderKey = folderKeys[i];
            folderActions[i] = showAccountFolders ? new ActionRunnable(this, folderKey, 3) : new ActionRunnable(this, folderKey, 4);
        }

        LinearLayout root = f_2.g(this, 1);
        root.setPadding(dpToPx(14), dpToPx(8), dpToPx(14), dpToPx(8));
        root.setBackground(roundedBackground(surfaceColor, 24));
        root.setMinimumHeight(Math.max(dpToPx(240), getDialogHeight() - dpToPx(32)));
        AlertDialog[] dialogHolder = {null};

        LinearLayout header = new LinearLayout(this);
        header.setGravity(16);
        TextView closeButton = createActionChip("\u00d7", R.string.close, new DialogDismissListener(dialogHolder, 0));
        closeButton.setTextColor(textColor);
        header.addView(closeButton, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(48)));
        TextView title = createTitleView();
        title.setGravity(16);
        header.addView(title, new LinearLayout.LayoutParams(0, dpToPx(52), 1.0F));
        root.addView(header);

        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(false);
        LinearLayout sections = f_2.g(this, 1);
        sections.setPadding(dpToPx(2), dpToPx(3), dpToPx(2), dpToPx(4));
        addMenuSection(sections, R.string.menu_section_inbox,
                new String[]{getString(menuLabels[0]), getString(menuLabels[1]), getString(menuLabels[2]),
                        getString(menuLabels[3]), getString(menuLabels[8])},
                new String[]{serverKeys[0], serverKeys[1], serverKeys[2], serverKeys[3], serverKeys[8]},
                new Runnable[]{folderActions[0], folderActions[1], folderActions[2], folderActions[3], folderActions[8]},
                dialogHolder);
        addMenuSection(sections, R.string.menu_section_messages,
                new String[]{getString(menuLabels[4]), getString(menuLabels[5]), getString(menuLabels[6]),
                        getString(menuLabels[7]), getString(menuLabels[9])},
                new String[]{serverKeys[4], serverKeys[5], serverKeys[6], serverKeys[7], serverKeys[9]},
                new Runnable[]{folderActions[4], folderActions[5], folderActions[6], folderActions[7], folderActions[9]},
                dialogHolder);

        if (showAccountFolders) {
            // Custom folders of all accounts, listed once each regardless of case
            HashSet<String> seen = new HashSet<>();
            ArrayList<String> folderNames = new ArrayList<>();
            ArrayList<Runnable> folderRunnables = new ArrayList<>();
            ArrayList accounts = accountStore.getAccounts();
            for (Object accountObj : accounts) {
                String account = (String) accountObj;
                ArrayList customFolders = SortingRules.getCustomFolders(accountStore, account);
                for (Object folderObj : customFolders) {
                    String folder = (String) folderObj;
                    if (seen.add(folder.toLowerCase(Locale.ROOT))) {
                        folderNames.add(folder);
                        folderRunnables.add(new ActionRunnable(this, folder, 5));
                    }
                }
            }
            if (!folderNames.isEmpty()) {
                addMenuSection(sections, R.string.menu_section_folders,
                        folderNames.toArray(new String[0]),
                        Collections.nCopies(folderNames.size(), "folder").toArray(new String[0]),
                        folderRunnables.toArray(new Runnable[0]), dialogHolder);
            }
        }
        scroll.addView(sections);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));

        TextView footer = createFooterView();
        footer.setTextColor(textColor);
        root.addView(footer, new LinearLayout.LayoutParams(-1, -2));
        footer.setOnClickListener(new ActionClickListener(this, 3, dialogHolder));

        AlertDialog dialog = new ActivityAlertBuilder(this, this).setView(root).create();
        dialogHolder[0] = dialog;
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        if (dialog.getWindow() != null) {
            int width = Math.min(getResources().getDisplayMetrics().widthPixels - dpToPx(24), dpToPx(560));
            int height = getDialogHeight();
            dialog.getWindow().setLayout(width, height);
        }
        trackDialog(dialog);
    }

    public final void showAccountOptions() {
        CharSequence[] options = new CharSequence[5];
        options[0] = f_2.k(this, R.string.unified_selection, new StringBuilder("\u2611\ufe0f  "));
        options[1] = f_2.k(this, R.string.change_account, new StringBuilder("\ud83d\udd04  "));
        options[2] = f_2.k(this, R.string.add_account, new StringBuilder("\u2795  "));
        options[3] = f_2.k(this, R.string.email_signatures, new StringBuilder("\u270d\ufe0f  "));
        options[4] = f_2.k(this, R.string.menu_hidden_senders, new StringBuilder("\ud83d\ude48  "));
        Runnable[] actions = new Runnable[5];
        actions[0] = new MainActionRunnable(this, 24);
        actions[1] = new MainActionRunnable2(this, 28);
        actions[2] = new MainActionRunnable(this, 25);
        actions[3] = new MainActionRunnable(this, 14);
        actions[4] = new MainActionRunnable(this, 26);
        showOptionsDialog(R.string.menu_account_options, options, actions, new ActivityAction(this, 18), 0);
    }

    public final void playSendResultTone(boolean success) {
        SharedPreferences prefs = getSharedPreferences("notification_settings", 0);
        String soundKey = success ? "sound_sent" : "sound_failed";
        if (!prefs.getBoolean(soundKey, true)) return;
        try {
            ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 75);
            int toneType = success ? ToneGenerator.TONE_PROP_ACK : ToneGenerator.TONE_PROP_NACK;
            toneGen.startTone(toneType, 180);
            new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.b_2(toneGen, 9), 350L);
        } catch (Exception ignored) {
        }
    }
}
