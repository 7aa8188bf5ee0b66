package com.rallavia.gurumail;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.e_2;
import androidx.activity.f_2;
import androidx.emoji2.text.l_2;
import androidx.fragment.app.FragmentActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import sync.SyncFlagRegistry;
import translation.EnginePreparedCallback;
import app.ui.AccountSyncTask;
import app.ui.AudioPlayer;
import app.ui.BitmapCache;
import app.ui.ConfirmDialogListener;
import ui.DownloadState;
import app.ui.MailAppUtils;
import app.ui.MailFilter;
import ui.MailMessage;
import app.ui.MailStore;
import app.ui.MailtoSpan;
import app.ui.MessageLoadTask;
import ui.PanelController;
import app.ui.ProgressCancelListener;
import app.ui.SetMatchFilter;
import app.ui.SetMembershipFilter;
import ui.TranslationEngine;
import ui.WorkerThreadFactory;

public class MainActivity extends FragmentActivity {

    public static final String[] THEME_KEYS = {
        "header", "folder", "canvas", "card", "alternate",
        "sent", "received", "text", "links", "buttons", "selection",
        "unread", "color_menu_background", "color_menu_text", "outline"};

    public static final int[] DEFAULT_COLORS = {
        -262657, -9029393, -1116165, -262657, -919556, -1120001, -262657, -15260086,
        -15623224, -9029393, -1514497, -16220190, -262657, -15260086, -2824975};

    public static final String[] FONT_FAMILIES = {"sans-serif","serif","sans-serif-condensed","monospace","cursive"};

    public static final Pattern STYLE_ATTR_PATTERN = Pattern.compile("(?is)\\bstyle\\s*=\\s*([\\\"'])(.*?)\\1");

    public static final String[] ACTION_KEYS = {"reply","block_contact","trash","toggle_read","favorite","copy_address","copy_body","important","quick_reply","reaction","forward","reminder","snooze","calendar"};

    public Button translationActionButton;
    public boolean translationPreparing;
    public int translationRequestId;
    public PanelController panelController;
    public int headerColor;
    public int folderColor;
    public int sentColor;
    public int selectedIndex;
    public TextView statusLabel;
    public int receivedColor;
    public volatile long foregroundSeq;
    public int canvasColor;
    public LinearLayout contentLayout;
    public int cardColor;
    public volatile long refreshRequestId;
    public int alternateColor;
    public int savedOffset;
    public ProgressDialog refreshDialog;
    public int textColor;
    public ImageButton refreshIcon;
    public int linkTextColor;
    public ObjectAnimator refreshSpinAnimator;
    public int buttonColor;
    public int selectionColor;
    public String draftText;
    public int unreadColor;
    public boolean composeOpen;
    public boolean searchActive;
    public int menuBackground;
    public int menuForeground;
    public int outlineColor;
    public AudioPlayer speechPlayer;
    public AlertDialog speechDialog;
    public MailStore mailStore;
    public boolean outlinesEnabled;
    public boolean darkMode;
    public AudioFocusRequest audioFocusRequest;
    public MailMessage openMessage;
    public String searchQuery;
    public AutoCompleteTextView recipientInput;
    public String draftSubject;
    public boolean textBold;
    public boolean textItalic;
    public LinearLayout menuButtonLayout;
    public CheckBox optionCheckBox;
    public DownloadState downloadState;
    public AlertDialog translationDialog;
    public ProgressBar translationProgress;
    public TextView translationStatus;
    public int outlineWidthDp = 2;
    public int themeText = -15260086;
    public int themeSecondaryText = -9733996;
    public int themeHeader = -262657;
    public int themeFolder = -9029393;
    public int themeBackground = -262657;
    public int themeSurface = -1050628;
    public int themeMenuBackground = -262657;
    public int themeMenuForeground = -15260086;
    public int themeMenuBlend = -1050628;
    public int themeAccent = -15623224;
    public int themeAccentLight = -9029393;
    public int themeMenuHint = -9733996;
    public int themeLink = -15623224;
    public int themeButton = -9029393;
    public int themeUnread = -15304472;
    public int themeOutline = -2561548;
    public String fontFamily = "sans-serif";
    public String statusMessage = "";
    public final IdentityHashMap baseTextSizes = new IdentityHashMap<>();
    public String accountEmail = "";
    public String accountPassword = "";
    public String accountProvider = "";
    public List messages = new ArrayList<>();
    public boolean isLoading = false;
    public final ConcurrentHashMap requestMap = new ConcurrentHashMap<>();
    public float splitRatio = 0.5F;
    public List pendingMessages = new ArrayList<>();
    public final ArrayList pendingItems = new ArrayList<>();
    public final IdentityHashMap messageAccounts = new IdentityHashMap<>();
    public boolean multiAccountMode = false;
    public String selectedFolder = "MULTI_INBOX";
    public String folderTitle = "";
    public String syncErrorText = "";
    public final Set selectedMessages = Collections.newSetFromMap(new IdentityHashMap<>());
    public final HashSet processedIds = new HashSet<>();
    public boolean selectionMode = false;
    public final Set expandedKeys = Collections.newSetFromMap(new IdentityHashMap<>());
    public boolean listScrolled = false;
    public final BitmapCache imageCache = new BitmapCache(8388608, 0);
    public final BitmapCache thumbnailCache = new BitmapCache(6291456, 1);
    public final ExecutorService downloadExecutor = Executors.newFixedThreadPool(2, new WorkerThreadFactory(2));
    public final ConcurrentHashMap downloadTasks = new ConcurrentHashMap<>();
    public String searchFilter = "";
    public boolean refreshPending = false;
    public volatile int refreshGeneration = 0;
    public volatile String openChatId = "";
    public volatile String refreshingChatId = "";
    public boolean mailboxVisible = false;
    public final e_2 activityCallback = new e_2(this, 19);
    public final SyncFlagRegistry syncFlags = new SyncFlagRegistry(10);
    public boolean bottomReached = false;
    public boolean topReached = false;
    public ArrayList attachments = new ArrayList<>();
    public final HashMap draftCache = new HashMap<>();
    public final ConcurrentHashMap.KeySetView inFlightKeys = ConcurrentHashMap.newKeySet();

    public final void applyLinkStyle(TextView view) {
        Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        if (view.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) view.getText();
            for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
                // mailto links open inside the app instead of an external handler
                if (span.getURL().startsWith("mailto:")) {
                    int start = spannable.getSpanStart(span);
                    int end = spannable.getSpanEnd(span);
                    int flags = spannable.getSpanFlags(span);
                    String url = span.getURL();
                    spannable.removeSpan(span);
                    spannable.setSpan(new MailtoSpan(this, url), start, end, flags);
                }
            }
        }

        view.setLinkTextColor(linkTextColor);
        view.setTextIsSelectable(true);
        view.setShowSoftInputOnFocus(false);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void reloadCurrent() {
        if(accountEmail.isEmpty()){
            if(hasActiveFolder()) loadLocalMailbox();
        }
        else if(isMultiInbox()) fetchMultiInbox(true);
        else startMailboxSync(true);
    }

    public final void prepareTranslationEngine() {
        if (translationPreparing) return;
        Dialog dialog = this.translationDialog;
        if (dialog == null || !dialog.isShowing()) return;
        translationPreparing = true;
        int requestId = ++this.translationRequestId;
        Button actionButton = this.translationActionButton;
        if (actionButton != null) actionButton.setVisibility(View.GONE);
        ProgressBar loadingBar = this.translationProgress;
        if (loadingBar != null) loadingBar.setVisibility(View.VISIBLE);
        TextView titleView = this.translationStatus;
        if (titleView != null) titleView.setText(R.string.translation_engine_preparing);
        EnginePreparedCallback callback = new EnginePreparedCallback(this, requestId);
        DownloadState state = new DownloadState();
        Context context = getApplicationContext();
        TranslationEngine.executor.execute(new l_2(context, callback,state, 17));
        this.downloadState = state;
    }

    public final CharSequence appendSignature(CharSequence text, String accountKey) {
        JSONObject signature = this.mailStore.loadSignature(accountKey);
        if (signature == null) return text;
        if (!signature.optBoolean("enabled", true)) return text;

        String html = signature.optString("html", "");
        String raw = signature.optString("body", "");

        if (html.isEmpty() && raw.trim().isEmpty()) return text;

        SpannableString signatureText = MailAppUtils.htmlToSpannable(this, raw, html);
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);

        int length = builder.length();
        String separator = length > 0 ? "\n\n\n" : "\n\n";
        builder.append(separator);
        builder.append(signatureText);
        return builder;
    }

    public final void addActionButton(String text, Runnable action) {
        Button button = createPrimaryButton(text, action);
        button.setTextColor(contrastingTextColor(buttonColor));
        button.setBackground(createRoundedBackground(buttonColor, 16));
        button.setElevation(dpToPx(1));
        button.setAllCaps(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, dpToPx(4), 0, dpToPx(4));
        this.menuButtonLayout.addView(button, params);
    }

    public final void loadAppearance() {
        SharedPreferences preferences = this.getSharedPreferences("appearance", 0);
        darkMode = preferences.getBoolean("dark_mode", false);

        // One-time migration: store the default palette for keys that are not set yet
        if (!preferences.getBoolean("redesign_palette_124", false)) {
            SharedPreferences.Editor editor = preferences.edit();
            for (int i = 0; i < THEME_KEYS.length; ++i) {
                if (!preferences.contains("color_" + THEME_KEYS[i])) {
                    editor.putInt("color_" + THEME_KEYS[i], DEFAULT_COLORS[i]);
                }
            }
            if (!preferences.contains("outlines_enabled")) editor.putBoolean("outlines_enabled", false);
            if (!preferences.contains("font_family")) editor.putString("font_family", "sans-serif");
            if (!preferences.contains("text_bold")) editor.putBoolean("text_bold", false);
            if (!preferences.contains("text_italic")) editor.putBoolean("text_italic", false);
            editor.putBoolean("redesign_palette_124", true).apply();
            preferences = this.getSharedPreferences("appearance", 0);
        }

        int[] colors = new int[THEME_KEYS.length];
        for (int i = 0; i < colors.length; ++i) {
            colors[i] = preferences.getInt("color_" + THEME_KEYS[i], DEFAULT_COLORS[i]);
        }

        headerColor = colors[0];
        folderColor = colors[1];
        canvasColor = this.darkMode ? -15723747 : colors[2];
        cardColor = colors[3];
        alternateColor = colors[4];
        sentColor = preferences.getInt("color_sent", alternateColor);

        textColor = this.darkMode ? findReadableColor(colors[7], -15131093, 4.5) : colors[7];
        linkTextColor = colors[8];
        buttonColor = colors[9];
        selectionColor = preferences.getInt("color_selection", folderColor);
        unreadColor = colors[11];
        receivedColor = preferences.getInt("color_received", cardColor);
        menuBackground = this.darkMode ? -14999504 : colors[12];
        menuForeground = this.darkMode ? -854789 : colors[13];
        outlineColor = colors[14];

        outlinesEnabled = preferences.getBoolean("outlines_enabled", false);
        outlineWidthDp = Math.max(1, Math.min(6, preferences.getInt("outline_width_dp", 2)));

        themeMenuBackground = menuBackground;
        themeMenuForeground = menuForeground;
        themeMenuBlend = blendColors(themeMenuBackground, themeMenuForeground, 0.035f);
        themeAccent = this.darkMode ? -10041112 : -15623224;
        themeAccentLight = this.darkMode ? -4481793 : -9029393;
        themeMenuHint = this.darkMode ? findReadableColor(-4866093, themeMenuBackground, 4.5) : blendColors(themeMenuForeground, themeMenuBackground, 0.48f);
        themeText = textColor;
        themeBackground = this.darkMode ? -15131093 : -262657;
        themeSurface = this.darkMode ? -14406853 : -1050628;
        themeHeader = headerColor;
        themeFolder = folderColor;
        themeLink = this.darkMode ? findReadableColor(linkTextColor, themeSurface, 4.5) : linkTextColor;
        themeButton = buttonColor;
        themeUnread = this.unreadColor;
        themeOutline = this.darkMode ? -10984325 : outlineColor;
        if (this.darkMode) {
            themeSecondaryText = findReadableColor(-4866093, themeSurface, 4.5);
        } else {
            // Midpoint between the text and canvas colors
            themeSecondaryText = Color.rgb(
                    (Color.red(textColor) + Color.red(canvasColor)) / 2,
                    (Color.green(textColor) + Color.green(canvasColor)) / 2,
                    (Color.blue(textColor) + Color.blue(canvasColor)) / 2);
        }

        fontFamily = preferences.getString("font_family", "sans-serif");
        if (!Arrays.asList(FONT_FAMILIES).contains(fontFamily)) fontFamily = "sans-serif";
        textBold = preferences.getBoolean("text_bold", false);
        textItalic = preferences.getBoolean("text_italic", false);
    }

    public final void refreshChat(View refreshButton) {
        String chatId = openChatId;
        if (chatId.isEmpty()) return;
        if (chatId.equals(refreshingChatId)) return;

        String email = accountEmail;
        String password = accountPassword;
        String provider = accountProvider;
        String mailboxId = currentMailboxId();

        String baseCacheKey = MailAppUtils.cacheKey(provider, mailboxId);
        String accountKey = buildNormalizedKey(email, provider);

        long requestId = refreshRequestId + 1;
        refreshRequestId = requestId;
        refreshingChatId = chatId;
        long sessionId = foregroundSeq;

        if (refreshButton != null) refreshButton.setEnabled(false);
        startRefreshSpinner(refreshButton);

        ProgressDialog loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle("GuruMail");
        loadingDialog.setMessage(getString(R.string.mail_refresh_running));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new ConfirmDialogListener(this, requestId, chatId, refreshButton));
        loadingDialog.setOnCancelListener(new ProgressCancelListener(this, requestId, chatId, refreshButton));
        loadingDialog.show();
        this.refreshDialog = loadingDialog;

        new Thread(
                    new MessageLoadTask(this, email, password, provider, mailboxId, requestId, chatId,
                            baseCacheKey, accountKey, sessionId, refreshButton),
            "GuruMail-chat-refresh")
                .start();
    }

    public final void stopRefreshSpinner() {
        if (refreshSpinAnimator != null) { refreshSpinAnimator.cancel(); refreshSpinAnimator = null; }
        if (refreshIcon != null) refreshIcon.setRotation(0f);
    }

    public final void scaleTextSizes(View view, float scale) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Float size = (Float) this.baseTextSizes.get(textView);
            if (size != null) textView.setTextSize(0, size * scale);
        }
        if (view instanceof WebView) ((WebView) view).getSettings().setTextZoom(Math.round(100.0f * scale));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                this.scaleTextSizes(((ViewGroup) view).getChildAt(i), scale);
            }
        }
    }

    public final long getAttachmentSize(Uri uri) {
        try {
            Cursor cursor = getContentResolver().query(uri, new String[]{"_size"}, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) return cursor.getLong(0);
            } finally {
                if (cursor != null) cursor.close();
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    public final void fetchMultiInbox(boolean forceRefresh) {
        if (!this.mailboxVisible) renderMailbox();
        String unifiedInbox = this.selectedFolder;
        String ownTag = multiToFolderName(unifiedInbox);
        String rawName = toFolderName(this.selectedFolder);
        ArrayList accountIds = new ArrayList<>(this.mailStore.listUnifiedAccounts());

        String cacheKey = f_2.o(unifiedInbox, "\n").append(TextUtils.join("\n", accountIds)).toString();

        if (!tryAcquireSync(cacheKey, forceRefresh)) return;

        AtomicBoolean existingFlag;
        if (forceRefresh) {
            synchronized (this.syncFlags) {
                existingFlag = (AtomicBoolean) ((HashMap) this.syncFlags.flags).get(cacheKey);
            }
        } else {
            existingFlag = null;
        }

        AtomicBoolean sharedFlag = new AtomicBoolean();
        int threadCount = Math.min(4, Math.max(1, accountIds.size()));
        ExecutorService executor = Executors.newFixedThreadPool(threadCount);
        AtomicInteger counter = new AtomicInteger(accountIds.size());
        this.syncErrorText = "";

        if (accountIds.isEmpty()) {
            this.isLoading = false;
            executor.shutdown();
            finishSync(cacheKey, forceRefresh);
            renderMailbox();
            return;
        }

        for (int i = 0; i < accountIds.size(); ++i) {
            String id = (String) accountIds.get(i);
            executor.execute(new AccountSyncTask(this, id, forceRefresh,
                    ownTag, existingFlag, rawName, unifiedInbox, accountIds, sharedFlag, counter, cacheKey));
        }

        executor.shutdown();
    }

    public final void stopSpeech() {
        if (audioFocusRequest != null) {
            ((AudioManager) this.getSystemService("audio")).abandonAudioFocusRequest(this.audioFocusRequest);
            this.audioFocusRequest = null;
        }
        AudioPlayer player = this.speechPlayer;
        this.speechPlayer = null;
        if (player != null) {
            Object lock = player.lock;
            synchronized (lock) {
                player.stopRequested = true;
                player.lock.notifyAll();
                AudioTrack track = player.track;
                if (track != null) {
                    try {
                        track.pause();
                        track.flush();
                    } catch (IllegalStateException ignored) {
                    }
                }
            }
            player.helper.release();
            player.executor.shutdownNow();
        }
        Dialog dialog = this.speechDialog;
        this.speechDialog = null;
        if (dialog != null) dialog.dismiss();
    }

    public final void removeMessages(LinkedHashMap items) {
        HashSet keySet = new HashSet<>();
        for (Object entryObject : items.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            for (Object message : (List) entry.getValue()) {
                keySet.add(messageKey((String) entry.getKey(), (MailMessage) message));
            }
        }
        if (keySet.isEmpty()) return;

        this.messages.removeIf(new SetMatchFilter(this, keySet, 2));
        this.pendingItems.removeIf(new SetMembershipFilter(this, keySet, 7));
        this.messageAccounts.entrySet().removeIf(new SetMembershipFilter(this, keySet, 8));
        this.selectedMessages.removeIf(new SetMatchFilter(this, keySet, 3));
        this.expandedKeys.removeIf(new SetMatchFilter(this, keySet, 4));

        if (this.mailboxVisible) {
            if (isMultiInbox()) {
                resetMailboxList();
                fetchMultiInbox(false);
            } else if (items.keySet().stream().anyMatch(new MailFilter(this, 0))) {
                refreshList();
                startMailboxSync(false);
            }
        } else if (!this.openChatId.isEmpty()) {
            ArrayList remaining = new ArrayList<>(this.pendingMessages);
            if (remaining.removeIf(new SetMatchFilter(this, keySet, 5))) {
                if (remaining.isEmpty()) {
                    if (this.multiAccountMode) restoreMailboxState();
                    else renderMailboxList();
                } else showChatMessages(remaining);
            }
        }
    }

    public final ArrayList loadSwipeActions() {
        ArrayList result = new ArrayList<>();
        try {
            SharedPreferences prefs = getSharedPreferences("appearance", 0);
            JSONArray arr = new JSONArray(prefs.getString("swipe_left_actions", "[\"reply\",\"block_contact\",\"trash\"]"));
            for (int i = 0; i < arr.length(); i++) {
                String key = arr.optString(i);
                for (String valid : ACTION_KEYS) {
                    if (valid.equals(key)) { result.add(key); break; }
                }
            }
        } catch (Exception ignored) {
            result.add("reply"); result.add("block_contact"); result.add("trash");
        }
        return result;
    }
}
