package com.rallavia.gurumail;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioFocusRequest;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.e_2;
import androidx.activity.n_2;
import androidx.fragment.app.FragmentActivity;

import options.ChoiceOption;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import callbacks.IndexedCallback;

import util.ItemMapper;
import app.ui.MailItem;
import app.ui.StringLruCache;
import app.ui.BitmapCache;
import core.MailMessage;
import app.ui.AudioPlayer;
import app.ui.TtsManager;
import app.ui.MailStore;
import app.ui.AttachmentWriter;
import app.ui.MarkdownEditText;
import app.ui.MailAppUtils;
import app.ui.CloseDialogListener;
import core.DownloadState;
import app.ui.MessageListView;
import app.ui.ContentTag;
import core.EngineThreadFactory;
import picker.AccountSelector;

public class MainActivity extends FragmentActivity{
    public static final ExecutorService backgroundExecutor3 = Executors.newSingleThreadExecutor(new EngineThreadFactory(1));
    public static final String[] languageCodes = {"auto", "it", "en", "fr", "de", "es", "pt"};
    public static final String[] languageLabels = {"\ud83d\udcf1  Automatico (lingua del telefono)",
            "\ud83c\uddee\ud83c\uddf9  Italiano", "\ud83c\uddec\ud83c\udde7  English",
            "\ud83c\uddeb\ud83c\uddf7  Fran\u00e7ais", "\ud83c\udde9\ud83c\uddea  Deutsch",
            "\ud83c\uddea\ud83c\uddf8  Espa\u00f1ol", "\ud83c\uddf5\ud83c\uddf9  Portugu\u00eas"};
    public static final String[] DEFAULT_FOLDERS = MailAppUtils.SUPPORTED_LANGUAGES;
    public static final String[] THEME_KEYS = {
            "header", "folder", "canvas", "card", "alternate",
            "sent", "received", "text", "links", "buttons",
            "selection", "unread", "color_menu_background", "color_menu_text", "outline"
    };

    public static final int[] colorLabelIds = {
            R.string.color_header, R.string.color_folder, R.string.color_canvas, R.string.color_card, R.string.color_alternate,
            R.string.color_sent, R.string.color_received, R.string.color_text, R.string.color_links, R.string.color_buttons,
            R.string.color_selection, R.string.color_unread, R.string.color_menu_background, R.string.color_menu_text,
            R.string.color_outline
    };

    public static final int[] colorDefaults = {
            -262657, -9029393, -1116165, -262657, -919556,
            -1120001, -262657, -15260086, -15623224, -9029393,
            -1514497, -16220190, -262657, -15260086, -2824975
    };

    public static final String[] fontFamilies = {
            "sans-serif", "serif", "sans-serif-condensed", "monospace", "cursive"
    };

    public static final int[] fontLabelIds = {
            R.string.font_sans, R.string.font_serif, R.string.font_condensed, R.string.font_monospace, R.string.font_cursive
    };

    public static final String[] FOLDER_KEYS = {"INBOX", "SPAM", "ALL", "UNREAD", "FAVORITES", "SENT", "DRAFTS", "OUTBOX", "TRASH", "ARCHIVE"};

    public static final Pattern quotedHeaderPattern = Pattern.compile(
            "(?i)^(?:on\\s+.{3,500}\\bwrote:|" +
                    "il giorno\\s+.{3,500}\\bha scritto:|" +
                    "le\\s+.{3,500}\\ba écrit\\s*:|" +
                    "am\\s+.{3,500}\\bschrieb.{0,80}:|" +
                    "em\\s+.{3,500}\\bescreveu:|" +
                    "el\\s+.{3,500}\\bescribió:|" +
                    "op\\s+.{3,500}\\bschreef:)\\s*$");

    public static final Pattern spanPattern = Pattern.compile(
            "(?is)<span\\b([^>]*)>((?:(?!<span\\b).)*?)</span\\s*>");
    public static final Pattern stylePattern = Pattern.compile(
            "(?is)\\bstyle\\s*=\\s*([\\\"'])(.*?)\\1");
    public static final Pattern remoteImagePattern = Pattern.compile(
            "(?is)(?:\\bsrc\\s*=\\s*['\\\"]?\\s*https?://|" +
                    "\\bsrcset\\s*=\\s*['\\\"][^'\\\"]*https?://|" +
                    "url\\(\\s*['\\\"]?\\s*https?://|" +
                    "@import\\s+(?:url\\(\\s*)?['\\\"]?\\s*https?://|" +
                    "<link\\b(?=[^>]*\\bhref\\s*=\\s*['\\\"]?\\s*https?://)[^>]*>)");
    public static final String[] quickActionKeys = {"reply", "block_contact", "trash", "toggle_read", "favorite",
            "copy_address", "copy_body", "important", "quick_reply", "reaction", "forward", "reminder", "snooze",
            "calendar"};
    public Button actionButton;
    public boolean busy;
    public TextView progressText;
    public int currentAccountIndex;
    public boolean autoRefresh;
    public boolean accountChooserShown;
    public boolean draftActive;
    public MarkdownEditText bodyField;
    public int headerColor;
    public boolean logged;
    public CheckBox autoSaveCheck;
    public int folderColor;
    public AlertDialog confirmDialog;
    public int canvasColor;
    public int currentFolderIndex;
    public TextView statusText;
    public int cardColor;
    public volatile long lastSyncTime;
    public int alternateColor;
    public LinearLayout headerLayout;
    public FrameLayout contentFrame;
    public volatile long lastNotifyTime;
    public TtsManager ttsManager;
    public int sentColor;
    public int topInset;
    public ProgressDialog busyDialog;
    public AlertDialog activeDialog;
    public int receivedColor;
    public int bottomInset;
    public ImageButton menuButton;
    public AudioFocusRequest audioFocusRequest;
    public int textColor;
    public int scrollPosition;
    public ObjectAnimator fadeAnimator;
    public int attachmentSizeTotal;
    public int linkColor;
    public MessageListView messageListView;
    public Runnable searchRunnable;
    public AlertDialog activeDialog2;
    public int buttonColor;
    public String moveTarget;
    public int selectionColor;
    public boolean notificationRequested;
    public EditText[] loginFields;
    public int unreadColor;
    public boolean paused;
    public Spinner folderSpinner;
    public int menuBackgroundColor;
    public TextView titleView;
    public boolean passwordVisible;
    public int menuTextColor;
    public LinearLayout bottomBar;
    public AudioPlayer mailboxStore;
    public androidx.activity.n_2 backPressedCallback2;
    public boolean selectionMode;
    public boolean isLoading;
    public AlertDialog alertDialog;
    public MailStore accountStore;
    public boolean multiAccountMode;
    public int pendingFolderIndex;
    public AudioFocusRequest audioFocusRequest2;
    public AccountSelector accountSelector;
    public MailMessage currentMessage;
    public MailItem currentAttachment;
    public String attachmentEmail;
    public LinearLayout bottomLayout;
    public String draftPath;
    public String attachmentHash;
    public boolean italic;
    public boolean underline;
    public LinearLayout detailThumbStrip;
    public Button replyButton;
    public AutoCompleteTextView recipientField;
    public String wallpaperPath;
    public Bitmap avatarBitmap;
    public AutoCompleteTextView searchField;
    public boolean darkMode;
    public EditText subjectField;
    public MarkdownEditText replyField;
    public boolean bold;
    public boolean showPreviews;
    public EditText bodyInput;
    public boolean showAvatars;
    public int dictationSelectionStart;
    public LinearLayout contentLayout;
    public int dictationSelectionEnd;
    public LinearLayout contentLayout2;
    public CheckBox selectAllBox;
    public LinearLayout actionBarLayout;
    public EditText passwordInput;
    public LinearLayout actionBarLayout2;
    public Runnable autoSaveRunnable;
    public ProgressDialog loadingDialog;
    public FrameLayout bottomContainer;
    public AlertDialog progressDialog;
    public boolean subFocus;
    public DownloadState mailStore;
    public ContentTag threadState;
    public List accountList;
    public int progress;
    public ImageButton backButton;
    public AlertDialog dialog;
    public int total;
    public ObjectAnimator fadeAnimator2;
    public ProgressBar loadingBar;
    public boolean speaking;
    public TextView bannerView;
    public boolean ttsPaused;
    public final ArrayList accounts = new ArrayList<>();
    public final ArrayList accountLabels = new ArrayList<>();
    public int themeMode = 2;
    public int primaryTextColor = -15260086;
    public int mutedTextColor = -9733996;
    public int surfaceColor = -262657;
    public int accentColor = -9029393;
    public int panelColor = -262657;
    public int softBackgroundColor = -1050628;
    public int bubbleColor = -262657;
    public int bubbleTextColor = -15260086;
    public int chipColor = -1050628;
    public int linkTextColor = -15623224;
    public int buttonTint = -9029393;
    public int iconTint = -9733996;
    public int highlightColor = -15623224;
    public int badgeColor = -9029393;
    public int focusColor = -15304472;
    public int dividerColor = -2561548;
    public String fontFamily = "sans-serif";
    public final ArrayList listeners = new ArrayList<>();
    public String detailsKey = "";
    public String detailsLabel = "";
    public String detailStatusText = "";
    public ArrayList attachmentUris = new ArrayList<>();
    public String currentStatusText = "";
    public final IdentityHashMap messageAccounts = new IdentityHashMap<>();
    public String loadedAccountEmail = "";
    public String loadedAccountPassword = "";
    public String loadedAccountKey = "";
    public boolean isOfflineLoaded = false;
    public int folderVisibilityMask = 511;
    public ArrayList pendingAttachments = new ArrayList<>();
    public String currentFolder = "INBOX";
    public List messageList = new ArrayList<>();
    public boolean needsRefresh = false;
    public final ConcurrentHashMap messageCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap.KeySetView loadingKeys = ConcurrentHashMap.newKeySet();
    public float wallpaperOffsetX = 0.5F;
    public float wallpaperOffsetY = 0.5F;
    public float wallpaperScale = 1.0F;
    public List pendingMessages = new ArrayList<>();
    public final ArrayList pendingItems = new ArrayList<>();
    public final IdentityHashMap messageViews = new IdentityHashMap<>();
    public String searchQuery = "";
    public boolean filterActive = false;
    public String multiInboxKey = "MULTI_INBOX";
    public String currentAccount = "";
    public String accountEmail = "";
    public String savedFolder = "INBOX";
    public String filterText = "";
    public final Set selectedMessages = Collections.newSetFromMap(new IdentityHashMap<>());
    public final HashSet seenIds = new HashSet<>();
    public boolean attachmentsReady = false;
    public boolean recording = false;
    public final Set selectedMessages2 = Collections.newSetFromMap(new IdentityHashMap<>());
    public boolean dictationActive = false;
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final BitmapCache memoryCache = new BitmapCache(8 * 1024 * 1024, 0); // 8MB
    public final BitmapCache imageCache = new BitmapCache(6 * 1024 * 1024, 1);  // 6MB
    public final ExecutorService workerPool = Executors.newFixedThreadPool(2, new EngineThreadFactory(2));
    public final ConcurrentHashMap.KeySetView imageKeys = ConcurrentHashMap.newKeySet();
    public final Semaphore downloadPermits = new Semaphore(2);
    public final ItemMapper requestQueue = new ItemMapper();
    public final Semaphore downloadPermits2 = new Semaphore(2);
    public final WeakHashMap messageKeys = new WeakHashMap<>();
    public final HashSet activeViews = new HashSet<>();
    public final ExecutorService backgroundExecutor2 = Executors.newFixedThreadPool(2);
    public final ConcurrentHashMap.KeySetView activeTasks = ConcurrentHashMap.newKeySet();
    public final BitmapCache imageCache2 = new BitmapCache(256 * 1024, 2);
    public final StringLruCache cacheStats = new StringLruCache(0);
    public final HashMap messageById = new HashMap<>();
    public final BitmapCache dialogFactory = new BitmapCache(384 * 1024, 3); // 384KB
    public final ConcurrentHashMap.KeySetView activeKeys = ConcurrentHashMap.newKeySet();
    public final HashMap folderCounts = new HashMap<>();
    public final ConcurrentHashMap avatarCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap.KeySetView activeKeys2 = ConcurrentHashMap.newKeySet();
    public String lastQuery = "";
    public int pageSize = 40;
    public int excessCount = 0;
    public String lastFolder = "";
    public String fallbackKey = "";
    public long filterSinceTime = 0L;
    public long deadline = Long.MAX_VALUE;
    public boolean filterUnread = false;
    public boolean filterStarred = false;
    public boolean filterAttachments = false;
    public String draftKey = "";
    public String draftBody = "";
    public boolean sendInProgress = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final CloseDialogListener autoSaveTask = new CloseDialogListener(this, 2);
    public boolean draftDirty = false;
    public final HashSet expandedIds = new HashSet<>();
    public final HashSet collapsedIds = new HashSet<>();
    public volatile int loadGeneration = 0;
    public volatile String pendingFolder = "";
    public volatile String accountPassword = "";
    public final ArrayList activeCancels = new ArrayList<>();
    public final ArrayDeque navigationStack = new ArrayDeque<>();
    public boolean loadingMore = false;
    public boolean endReached = false;
    public boolean refreshing = false;
    public int previewLineCount = 8;
    public boolean searchActive = false;
    public String downloadUrl = "";
    public final ConcurrentHashMap inFlightTranslations = new ConcurrentHashMap<>();
    public final ChoiceOption optionListener = new ChoiceOption(this, 3);
    public long lastRefreshTime = 0L;
    public final Handler mainHandler2 = new Handler(Looper.getMainLooper());
    public final e_2 backPressedCallback = new e_2(this, 19);
    public final IndexedCallback indexedCallback = new IndexedCallback(10);
    public boolean appLocked = false;
    public boolean unlockPending = false;
    public boolean formClicked = false;
    public int fontPercent = 100;
    public ArrayList multiInboxMessages = new ArrayList<>();
    public final HashMap folderStates = new HashMap<>();
    public final HashSet readOperationIds = new HashSet<>();
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
    public final ArrayList recentSearches = new ArrayList<>();
    public final HashSet expandedKeys = new HashSet<>();
    public final ConcurrentHashMap.KeySetView pendingDownloads = ConcurrentHashMap.newKeySet();
    public final HashMap iconByPrefix = new HashMap<>();
    public final HashSet collapsedKeys = new HashSet<>();
    public final ArrayDeque pendingMessageIds = new ArrayDeque<>();
    public boolean backupRunning = false;
    public final CloseDialogListener clickRunnable = new CloseDialogListener(this, 4);

    public static boolean isImageAttachment(MailItem meta) {
        String mime = meta.from != null ? meta.from.toLowerCase(Locale.ROOT) : "";
        if (mime.startsWith("image/")) return true;
        String name = meta.uid != null ? meta.uid : "";
        int dot = name.lastIndexOf('.');
        String ext = (dot >= 0 && dot < name.length() - 1) ? name.substring(dot + 1) : "";
        return ext.matches("(?i)png|jpe?g|gif|webp|bmp|heic|heif|avif");
    }

    public static boolean isSet(AtomicBoolean flag) {
        return flag != null && flag.get();
    }

    public static String makeCacheKey(String account,String fileName) {
        return account.toLowerCase(Locale.ROOT) + "\n" + fileName;
    }

    public static double relativeLuminance(int color) {
        double r = android.graphics.Color.red(color) / 255.0;
        double gr = android.graphics.Color.green(color) / 255.0;
        double b = android.graphics.Color.blue(color) / 255.0;
        r = r <= 0.04045 ? r / 12.92 : Math.pow((r + 0.055) / 1.055, 2.4);
        gr = gr <= 0.04045 ? gr / 12.92 : Math.pow((gr + 0.055) / 1.055, 2.4);
        b = b <= 0.04045 ? b / 12.92 : Math.pow((b + 0.055) / 1.055, 2.4);
        return b * 0.0722 + (gr * 0.7152 + r * 0.2126);
    }

    public static int contrastingTextColor(int backgroundColor) {
        return contrastRatio(android.graphics.Color.BLACK, backgroundColor)
                >= contrastRatio(android.graphics.Color.WHITE, backgroundColor)
                ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
    }

    public static double contrastRatio(int foreground, int background) {
        double fg = relativeLuminance(foreground);
        double bg = relativeLuminance(background);
        return (Math.max(fg, bg) + 0.05) / (Math.min(fg, bg) + 0.05);
    }

    public static String buildThreadKey(String account, MailMessage message, boolean sent) {
        String threadId = AttachmentWriter.threadId(message);
        if (threadId.isEmpty()) {
            String subject = message.subject != null
                    ? message.subject.trim().toLowerCase(Locale.ROOT) : "";
            subject = subject.replaceFirst("^(?:(?:re|fw|fwd)\\s*:\\s*)+", "");
            threadId = "subject:" + message.sender.toLowerCase(Locale.ROOT) + ":" + subject;
        }
        return (sent ? account.toLowerCase(Locale.ROOT) + "\n" : "") + threadId;
    }

    public static int blendColors(int c1, int c2, float alpha) {
        return android.graphics.Color.rgb(
                Math.round(android.graphics.Color.red(c1) * (1 - alpha) + android.graphics.Color.red(c2) * alpha),
                Math.round(android.graphics.Color.green(c1) * (1 - alpha) + android.graphics.Color.green(c2) * alpha),
                Math.round(android.graphics.Color.blue(c1) * (1 - alpha) + android.graphics.Color.blue(c2) * alpha)
        );
    }

    public static String iconForFolder(String folder) {
        String[][] map = {
                {"🌐", "language"},
                {"🖼", "image"},
                {"🔤", "typography"},
                {"🎨", "palette"},
                {"↩", "restore"},
                {"☁", "backup"},
                {"⬇", "backup"},
                {"📤", "send"},
                {"📨", "unified"},
                {"📩", "unread"},
                {"👤", "account"},
                {"🔲", "outline"},
                {"🔘", "select"},
                {"🔗", "link"},
                {"🏠", "home"},
                {"💬", "contact"},
                {"🔔", "notification"},
                {"✨", "gemini"},
                {"👆", "gesture"},
                {"📧", "mail"},
                {"📥", "mail"},
                {"✉", "mail"},
                {"🚫", "spam"},
                {"📝", "draft"},
                {"📮", "schedule"},
                {"🗑", "trash"},
                {"⭐", "star"},
                {"🗄", "archive"},
                {"☑", "unread"},
                {"🔄", "mail"},
                {"➕", "add"},
                {"＋", "add"},
                {"✍", "compose"},
                {"♙", "account"},
                {"🙈", "account"},
                {"❗", "news"},
                {"❓", "guide"},
                {"⌕", "search"},
                {"⚙", "settings"},
                {"📁", "folder"},
                {"✓", "mail"},
                {"○", "mail"}
        };
        for (String[] entry : map) {
            if (folder.startsWith(entry[0])) return entry[1];
        }
        return "mail";
    }

    public static void applyTextColor(View view, int color) {
        if (view instanceof TextView)
            ((TextView) view).setTextColor(color);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextColor(group.getChildAt(i), color);
            }
        }
    }

    public static String formatDate(String dateString) {
        try {
            long timestamp = Long.parseLong(dateString);
            if (timestamp > 0) {
                SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy · HH:mm", Locale.getDefault());
                return fmt.format(new Date(timestamp));
            }
        } catch (Exception ignored) {}
        return "Data non disponibile";
    }

    public static String buildCacheKey(String accountKey, MailMessage msg) {
        return accountKey.toLowerCase(Locale.ROOT) + "|" + msg.folder + "|" + msg.uid + "|" + msg.account;
    }

    public static String buildMessageKey(MailMessage msg) {
        return msg.folder + ":" + msg.uid + ":" + msg.account + ":" + msg.date;
    }


}
