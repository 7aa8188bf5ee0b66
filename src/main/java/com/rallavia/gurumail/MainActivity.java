package com.rallavia.gurumail;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.RippleDrawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.ToneGenerator;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.e_2;
import androidx.activity.f_2;
import androidx.activity.n_2;
import androidx.emoji2.text.l_2;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import app.actions.RefreshAction;
import app.auth.OAuthProviderConfig;
import app.auth.model.SignInResult;
import app.mail.worker.AccountsCallback;
import app.mail.worker.Constraints;
import app.mail.worker.InputData;
import app.mail.worker.MailSyncTask;
import app.mail.worker.MailTranslationTask;
import app.mail.worker.OneTimeWorkBuilder;
import app.mail.worker.WorkRequest;
import app.mail.worker.WorkRequestBuilder;
import app.tasks.TaskExecutors;
import app.tasks.TranslationTask;
import app.ui.AccountActionsListener;
import app.ui.AccountConfig;
import app.ui.AccountMessage;
import app.ui.AccountSelectListener;
import app.ui.AccountSyncTask;
import app.ui.AccountTask;
import app.ui.ActionClickListener;
import app.ui.ActionDialogListener;
import app.ui.ConfirmEmptyListener;
import app.ui.ActionRunnable;
import app.ui.ActivityAction;
import app.ui.ActivityAlertBuilder;
import app.ui.AiClient;
import app.ui.AiRequestTask;
import app.ui.AppearanceRunnable;
import app.ui.AttachmentDownloader;
import app.ui.AttachmentWriter;
import app.ui.AudioFocusListener;
import app.ui.AudioPlayer;
import app.ui.AuthCallback;
import app.ui.AuthErrorDisplay;
import app.ui.AutoCompleteListener;
import app.ui.BackgroundTask;
import app.ui.BackupExportTask;
import app.ui.BitmapCache;
import app.ui.CacheEvictionTask;
import app.ui.CacheKeyFunction;
import app.ui.CancelDialogListener;
import app.ui.CancelDispatcher;
import app.ui.CancelHandle;
import app.ui.CancelHandler;
import app.ui.CancelHandler2;
import app.ui.CancelToken;
import app.ui.ChatViewHolder;
import app.ui.DaemonThreadFactory;
import app.ui.CheckCircleView;
import app.ui.ChoiceDialogListener;
import app.ui.CidUtils;
import app.ui.ClickActionListener;
import app.ui.CloseDialogListener;
import app.ui.CollapsibleTextWatcher;
import app.ui.ConfirmClickListener;
import app.ui.ConfirmDialogListener;
import app.ui.ContentTag;
import app.ui.ScaledBitmapDrawable;
import app.ui.DatePickerListener;
import app.ui.DebouncedCheckListener;
import app.ui.DialogActionListener;
import app.ui.DialogActionListener2;
import app.ui.DialogButtonListener;
import app.ui.DialogCancelListener;
import app.ui.DialogClickHandler;
import app.ui.DialogClickHandler2;
import app.ui.DialogClickListener2;
import app.ui.DialogActionClick;
import app.ui.DialogDismissListener;
import app.ui.DialogDismissListener2;
import app.ui.DialogDismissTask;
import app.ui.DialogLinkClickListener;
import app.ui.DialogShowListener2;
import app.ui.DownloadState;
import app.ui.ConfirmDialogListener2;
import app.ui.DraftTask;
import app.ui.DragReorderListener;
import app.ui.EditorToolbarAction;
import app.ui.ExpandClickListener;
import app.ui.FilterContext;
import app.ui.FlagHolder;
import app.ui.FolderLongClickListener;
import app.ui.GenerationGuard;
import app.ui.HandlerExecutor;
import app.ui.HighlightState;
import app.ui.HtmlStyles;
import app.ui.GeminiHttpException;
import app.ui.IconView;
import app.ui.ImageLoadTask;
import app.ui.LanguageDetectCallback2;
import app.ui.LanguagePickerRunnable;
import app.ui.LayoutChangeListener;
import app.ui.LinkLongClickListener;
import app.ui.ListRefreshTask;
import app.ui.LongClickRelay;
import app.ui.MailAccount;
import app.ui.MailActionClickListener;
import app.ui.MailActionListener;
import app.ui.MailAppUtils;
import app.ui.MailClickAction;
import app.ui.MailComparator;
import app.ui.MessageComparator;
import app.ui.MailDialogClickListener;
import app.ui.MailFilter;
import app.ui.MailItem;
import app.ui.MailMessage;
import app.ui.MailOperationRunnable;
import app.ui.MailPopupClickListener;
import app.ui.MailStore;
import app.ui.MailSwipeAction;
import app.ui.MailTaskRunnable;
import app.ui.MailtoSpan;
import app.ui.MainActionRunnable;
import app.ui.MainActionRunnable2;
import app.ui.MainMenuClickListener;
import app.ui.MainTask;
import app.ui.ManualAccountSaveTask;
import app.ui.MarkdownEditText;
import app.ui.MenuClickListener;
import app.ui.MessageBodyLoader;
import app.ui.MessageFilter;
import app.ui.MessageListView;
import app.ui.MailLoadTask;
import app.ui.MessageLoadTask;
import app.ui.MessageLoadTask2;
import app.ui.MessageRowClickListener;
import app.ui.MessageWebViewClient;
import app.ui.MultiChoiceListener;
import app.ui.OAuthValidationTask;
import app.ui.ObjectFactory;
import app.ui.PendingAction;
import app.ui.PostActionTask;
import app.ui.PreferenceToggleTask;
import app.ui.ProgressCancelListener;
import app.ui.DialogClickListener;
import app.ui.QuoteStripper;
import app.ui.ReadReceiptTask;
import app.ui.ReplyDialogClickListener;
import app.ui.ResultConsumer2;
import app.ui.ResultConsumer3;
import app.ui.ResultDeliveryRunnable;
import app.ui.ResultRunnable;
import app.ui.RoutingRuleDialog;
import app.ui.RunnableClickListener;
import app.ui.RunnableDialogListener;
import app.ui.ScheduledDeleteTask;
import app.ui.ScrollIfCurrentRunnable;
import app.ui.ScrollListener;
import app.ui.SearchErrorTask;
import app.ui.SearchTask;
import app.ui.SearchTextWatcher;
import app.ui.SendMailTask;
import app.ui.SendMailTask2;
import app.ui.SessionLock;
import app.ui.SetMatchFilter;
import app.ui.SetMembershipFilter;
import app.ui.SlidingPanel;
import app.ui.SortComparator;
import app.ui.SpanCopyTask;
import app.ui.StoreSession;
import app.ui.StringArrayFactory;
import app.ui.StringLruCache;
import app.ui.ThemedListAdapter;
import app.ui.ThreadKeys;
import app.ui.ThrowingTask;
import app.ui.ToolbarActionListener;
import app.ui.TouchHandler;
import app.ui.ChatZoomListener;
import app.ui.TranslateLanguageListener;
import app.ui.TranslateToggleListener2;
import app.ui.TranslationCallback;
import app.ui.TranslationCallback2;
import app.ui.TranslationCallback3;
import app.ui.TranslationEngine;
import app.ui.PreviewResultConsumer;
import app.ui.TranslationResultConsumer;
import app.ui.TranslationSettingsClickListener;
import app.ui.TranslatorFailureListener;
import app.ui.TtsManager;
import app.ui.UiTask;
import app.ui.UnlockCallback;
import app.ui.ViewClickListener;
import app.ui.ViewClickListener2;
import app.ui.DismissRecycleListener;
import app.ui.WebHeightCallback;
import app.ui.WebViewRefreshRunnable;
import app.ui.WindowInsetsListener;
import app.ui.ZoomableImageView;
import auth.SignInClient;
import biometric.BiometricAuthenticator;
import callbacks.CallbackAdapter;
import callbacks.CallbackRunnable;
import callbacks.ModelDownloadListener;
import callbacks.TranslateFallbackRunnable;
import collections.Sets;
import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import common.ChoiceOption;
import crypto.CryptoObjectFactory;
import e0.ResultDispatcher;
import errors.ApiFailure;
import form.PortSelectionListener;
import checks.Preconditions;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.LongConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import jobs.BackgroundJob;
import k1.AccountFilter;
import mail.HeaderPanel;
import mail.ListHierarchyListener;
import mail.ScreenController;
import mail.work.FolderMoveTask;
import mail.work.WorkManagerImpl;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import picker.AccountSelector;
import platform.ContextInjector;
import scroll.ScrollAnchor;
import security.AuthenticatorRules;
import signin.SignInOptions;
import spans.SpanIndex;
import support.WorkRequestValidator;
import tasks.ScrollPositionRunnable;
import translation.EnginePreparedCallback;
import translation.TranslationFailureListener;
import u2.o9;
import u2.x9;
import ui.ContentPane;
import app.ui.MessageBodyCleaner;
import ui.MailConnection;
import app.ui.ImportTask;
import app.ui.ClickActionListener2;
import ui.NavigationEntry;
import ui.NetworkUtils;
import ui.PanelController;
import ui.ScheduledNotifier;
import ui.SearchClickListener;
import app.ui.TranslationDispatcher;
import app.ui.RequestCoalescer;
import util.StateHolder;
import widget.ListViewRunnable;
import workimpl.MailboxSyncTask;
import workimpl.WorkContinuation;
import network.NetworkRequestHolder;

public class MainActivity extends FragmentActivity {
    public static final ExecutorService backgroundExecutor3 = Executors.newSingleThreadExecutor(new DaemonThreadFactory(1));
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
    public boolean accountChooserShown = false;
    public boolean draftActive = false;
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
    public int attachmentSizeTotal;
    public int linkColor;
    public MessageListView messageListView;
    public Runnable searchRunnable;
    public AlertDialog activeDialog2;
    public int buttonColor;
    public String moveTarget = "";
    public int selectionColor;
    public boolean notificationRequested = false;
    public EditText[] loginFields;
    public int unreadColor;
    public boolean paused = false;
    public Spinner folderSpinner;
    public int menuBackgroundColor;
    public TextView titleView;
    public boolean passwordVisible;
    public int menuTextColor;
    public LinearLayout bottomBar;
    public AudioPlayer mailboxStore;
    public final e_2 backPressedCallback2 = new e_2(this, 19);
    public boolean selectionMode = false;
    public boolean isLoading = false;
    public AlertDialog alertDialog;
    public MailStore accountStore;
    public boolean multiAccountMode = false;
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
    public int accentColor;
    public int panelColor = -262657;
    public int softBackgroundColor = -1050628;
    public int bubbleColor = -262657;
    public int bubbleTextColor = -15260086;
    public int chipColor = -1050628;
    public int linkTextColor;
    public int buttonTint = -9029393;
    public int iconTint = -9733996;
    public int highlightColor = -262657;
    public int badgeColor = -9029393;
    public int focusColor = -15304472;
    public int dividerColor = -2561548;
    public String fontFamily = "sans-serif";
    public final ArrayList listeners = new ArrayList<>();
    public String detailsKey = "";
    public String detailsLabel = "";
    public String detailStatusText = "";
    public ArrayList attachmentUris = new ArrayList<>();
    public volatile String currentStatusText = "";
    public final IdentityHashMap<MailMessage, String> messageAccounts = new IdentityHashMap<>();
    public String loadedAccountEmail = "";
    public String loadedAccountPassword = "";
    public String loadedAccountKey = "";
    public boolean isOfflineLoaded = false;
    public int folderVisibilityMask = 511;
    public ArrayList pendingAttachments = new ArrayList<>();
    public List messageList = new ArrayList<>();
    public boolean needsRefresh = false;
    public final ConcurrentHashMap messageCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap.KeySetView loadingKeys = ConcurrentHashMap.newKeySet();
    public float wallpaperOffsetX = 0.5F;
    public float wallpaperOffsetY = 0.5F;
    public float wallpaperScale = 1.0F;
    public List pendingMessages = new ArrayList<>();
    public final ArrayList<AccountMessage> pendingItems = new ArrayList<>();
    public final IdentityHashMap messageViews = new IdentityHashMap<>();
    public String searchQuery = "";
    public boolean filterActive = false;
    public String multiInboxKey = "MULTI_INBOX";
    public String currentAccount = "";
    public String accountEmail = "";
    public String savedFolder = "INBOX";
    public String filterText = "";
    // --- SELEZIONE MULTIPLA M2 ----------------------------------------------
    public final Set selectedMessages = Collections.newSetFromMap(new IdentityHashMap<>());
    public final HashSet seenIds = new HashSet<>();
    public boolean attachmentsReady = false;
    public boolean recording = false;
    public final Set selectedMessages2 = Collections.newSetFromMap(new IdentityHashMap<>());
    public boolean dictationActive = false;
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final BitmapCache memoryCache = new BitmapCache(8 * 1024 * 1024, 0); // 8MB
    public final BitmapCache imageCache = new BitmapCache(6 * 1024 * 1024, 1);  // 6MB
    public final ExecutorService workerPool = Executors.newFixedThreadPool(2, new DaemonThreadFactory(2));
    public final ConcurrentHashMap.KeySetView imageKeys = ConcurrentHashMap.newKeySet();
    public final Semaphore downloadPermits = new Semaphore(2);
    public final RequestCoalescer requestQueue = new RequestCoalescer();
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
    // key -> TextView che mostrano il testo in attesa di traduzione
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
    public boolean sendInProgress = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final CloseDialogListener autoSaveTask = new CloseDialogListener(this, 2);
    public boolean draftDirty = false;
    public final HashSet expandedIds = new HashSet<>();
    public final HashSet collapsedIds = new HashSet<>();
    /**
     * Generation number handed to search workers; a server search increments it.
     */
    public volatile int loadGeneration = 0;
    public volatile String pendingFolder = "";
    public final ArrayList<CancelHandle> activeCancels = new ArrayList<>();
    public final ArrayDeque navigationStack = new ArrayDeque<>();
    public boolean loadingMore = false;
    public boolean endReached = false;
    public boolean refreshing = false;
    public int previewLineCount = 8;
    public boolean searchActive = false;
    public String downloadUrl = "";
    public final ConcurrentHashMap.KeySetView inFlightTranslations = ConcurrentHashMap.newKeySet();
    public final ChoiceOption optionListener = new ChoiceOption(this, 3);
    public volatile long lastRefreshTime;
    public final Handler mainHandler2 = new Handler(Looper.getMainLooper());
    public n_2 backPressedCallback;
    public final AccountFilter indexedCallback = new AccountFilter(10);
    public boolean appLocked = false;
    public boolean unlockPending = false;
    public boolean formClicked = false;
    public int fontPercent = 100;
    public ArrayList multiInboxMessages = new ArrayList<>();
    // Pending actions grouped by key
    public final HashMap<String, List<PendingAction>> folderStates = new HashMap<>();
    public final HashSet readOperationIds = new HashSet<>();
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
    public final ArrayList recentSearches = new ArrayList<>();
    public final Set expandedKeys = Collections.newSetFromMap(new IdentityHashMap<>());
    public final ConcurrentHashMap.KeySetView pendingDownloads = ConcurrentHashMap.newKeySet();
    public final HashMap iconByPrefix = new HashMap<>();
    public final HashSet collapsedKeys = new HashSet<>();
    public final ArrayDeque pendingMessageIds = new ArrayDeque<>();
    public boolean backupRunning = false;
    public final CloseDialogListener clickRunnable = new CloseDialogListener(this, 4);
    public final ConcurrentHashMap resultCache = new ConcurrentHashMap<>();
    public String currentItem;
    public String currentQuery;
    public float alphaValue = 0.5f;
    public boolean selectionMode2 = false;
    public boolean queryPending;
    public Button selectButton;
    public LinearLayout bottomBar2;
    public ImageButton bottomDeleteButton;
    public CheckBox selectAllCheckBox;
    public AutoCompleteTextView addressInput;
    public ContentPane contentPane;
    public boolean isCleanView = false;
    public boolean needsRefresh2 = false;
    public boolean isBatchUpdating;
    public boolean hasDeferredReload;
    public int cachedTextColor;
    public int selectedIndex;
    public int actionCount;
    public int secondaryColor = -9029393;
    public int subtitleColor = -9733996;
    public static final Pattern SPAN_PATTERN = Pattern.compile("(?is)<span\\b([^>]*)>((?:(?!<span\\b).)*?)</span\\s*>");
    public static final String[] ACTION_KEYS = {
            "reply", "block_contact", "trash", "toggle_read", "favorite",
            "copy_address", "copy_body", "important", "quick_reply", "reaction", "forward", "reminder", "snooze", "calendar"
    };
    public boolean isBusy;
    public TextView selectedCountView;
    public boolean hasPendingUndo;
    public TtsManager activeSession;
    public int accentColor2;
    public int cancelCount;
    public int backToTopColor;
    public int strokeColor;
    public boolean hasStroke;
    public AutoCompleteTextView searchInput;
    public String currentAccount2;
    public final ArrayList deferredCallbacks = new ArrayList<>();
    public int strokeWidth = 2;
    public int primaryColor = -15260086;
    public int buttonColor2 = -9029393;
    public int darkColor = -15260086;
    public int accentColor4 = -15623224;
    public int accentColor5 = -9029393;
    public String accountName = "";
    // --- STATO PRINCIPALE ---------------------------------------------------
    public String currentFolder2 = "INBOX";
    public String ccText = "";
    public boolean multiAccount = false;
    public boolean isPaused = false;
    public boolean isDeleting = false;
    /**
     * Account (lower case) → messages queued for body archiving.
     */
    public final HashMap archiveCache = new HashMap<>();
    public final HashSet deletedKeys = new HashSet<>();
    // Keys that are already queued
    public final HashSet<String> listenerSet = new HashSet<>();
    // Keys waiting to be processed
    public final ArrayDeque<String> keyQueue = new ArrayDeque<>();
    public String searchQuery2 = "";
    public boolean isTagging = false;
    public boolean autoSave;
    public MarkdownEditText inlineEditor;
    public int fontIndex;
    public boolean refreshPending = false;
    public int currentSwipeOp;
    public int bgColorSelected;
    public int accentColor3;
    public AlertDialog currentDialog;
    public String statusMessage = "";
    public String pendingText;
    public boolean composerOpen;
    public int secondaryTextColor = -9733996;
    public int buttonColor3 = -1050628;
    public String activeAccountKey = "";
    public final ArrayList attachmentUris2 = new ArrayList<>();
    public boolean draftSaved = false;
    public static final int[] DEFAULT_COLORS = {
        -262657, -9029393, -1116165, -262657, -919556, -1120001, -262657, -15260086,
        -15623224, -9029393, -1514497, -16220190, -262657, -15260086, -2824975};
    public static final String[] FONT_FAMILIES = {"sans-serif","serif","sans-serif-condensed","monospace","cursive"};
    public static final Pattern STYLE_ATTR_PATTERN = Pattern.compile("(?is)\\bstyle\\s*=\\s*([\\\"'])(.*?)\\1");
    public boolean translationPreparing;
    public int translationRequestId;
    public PanelController panelController;
    public TextView statusLabel;
    public volatile long foregroundSeq;
    public volatile long refreshRequestId;
    public int savedOffset;
    public ProgressDialog refreshDialog;
    public ImageButton refreshIcon;
    public ObjectAnimator refreshSpinAnimator;
    public String draftText;
    public boolean composeOpen;
    public int menuBackground;
    public int menuForeground;
    public int outlineColor;
    public AudioPlayer speechPlayer;
    public AlertDialog speechDialog;
    public MailMessage openMessage;
    public AutoCompleteTextView recipientInput;
    public String draftSubject = "";
    public CheckBox optionCheckBox;
    public DownloadState downloadState;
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
    public final IdentityHashMap baseTextSizes = new IdentityHashMap<>();
    public String accountProvider = "";
    public final ConcurrentHashMap requestMap = new ConcurrentHashMap<>();
    public float splitRatio = 0.5F;
    public String selectedFolder = "MULTI_INBOX";
    public String folderTitle = "";
    public String syncErrorText = "";
    public final HashSet processedIds = new HashSet<>();
    public boolean listScrolled = false;
    public final BitmapCache thumbnailCache = new BitmapCache(6291456, 1);
    public final ExecutorService downloadExecutor = Executors.newFixedThreadPool(2, new DaemonThreadFactory(2));
    public final ConcurrentHashMap downloadTasks = new ConcurrentHashMap<>();
    public String searchFilter = "";
    public volatile int refreshGeneration = 0;
    public volatile String refreshingChatId = "";
    public final e_2 activityCallback = new e_2(this, 19);
    public boolean bottomReached = false;
    public boolean topReached = false;
    public ArrayList attachments = new ArrayList<>();
    public final HashMap draftCache = new HashMap<>();
    public final ConcurrentHashMap.KeySetView inFlightKeys = ConcurrentHashMap.newKeySet();
    public int currentPage;
    public int fallbackColor;
    public FrameLayout overlayFrame;
    public int borderColor;
    public int iconColor = -15623224;
    public int speechGeneration;
    public int headerTextColor;
    public HeaderPanel headerPanel;
    public String credentialKey;
    public boolean compactMode;
    public int themeIndex;
    public String pendingAccount;
    public String wallpaperUri;
    public Bitmap wallpaperBitmap;
    public boolean boldText;
    public boolean italicText;
    public LinearLayout rootLayout;
    public CheckBox rememberCheckBox;
    public LinearLayout topBar;
    public ProgressDialog taskProgressDialog;
    public ScreenController screenController;
    public ImageButton refreshButton;
    public ObjectAnimator refreshAnimator;
    public int rowColor = -262657;
    public int rowAltColor = -1050628;
    public int dialogColor = -262657;
    public int dialogTextColor = -15260086;
    public final ConcurrentHashMap folderCache = new ConcurrentHashMap<>();
    public List searchResults = new ArrayList<>();
    public ArrayList unifiedMessages = new ArrayList<>();
    public String unifiedAccount = "";
    public boolean addingAccount = false;
    public final BitmapCache bitmapCache = new BitmapCache(393216, 3);
    public final ConcurrentHashMap.KeySetView pendingImageKeys = ConcurrentHashMap.newKeySet();
    public final StateHolder stateHolder = new StateHolder();
    public final HashSet expandedMessages = new HashSet<>();
    public volatile String activeLoadKey = "";
    public boolean detailOpen = false;
    public boolean taskRunning = false;
    public final ConcurrentHashMap unifiedFolderCache = new ConcurrentHashMap<>();
    public final HashSet reminderKeys = new HashSet<>();
    public final HashSet pendingMessageKeys = new HashSet<>();
    public Button actionButton1;
    public TextView statusText3;
    public int bgColorNormal;
    public int textColor2;
    public Runnable pendingAction;
    public int selectedStrokeColor;
    public boolean autoLoadImages;
    public String activeAccountKey2;
    public int chatBubbleColor = -262657;
    public boolean alreadyLoaded = false;
    public int hiddenVisibility = 8;
    public long lastRefreshTime2 = 0L;
    public int hoverColor;
    public LinearLayout headerLayout2;
    public float focusY = 0.5f;
    public float textScale = 1.0f;
    public final WeakHashMap viewKeys = new WeakHashMap<>();
    public int pendingCount;
    public int fieldTextColor;
    public int audioFocusState;
    public AlertDialog overlayDialog;
    public String loginProvider;
    public Spinner securitySpinner;
    public LinearLayout panelLayout;
    public String pendingQuery = "";
    public int backgroundColor = -262657;
    public int fieldColor = -262657;
    public int ink = -15260086;
    public int accent = -9029393;
    public final IdentityHashMap attachmentDownloadTags = new IdentityHashMap<>();
    public final ConcurrentHashMap translationRequests = new ConcurrentHashMap<>();
    public final ArrayList selectedMessageIds = new ArrayList<>();
    public final IdentityHashMap holdersByRoot = new IdentityHashMap<>();
    public final HashSet savedAttachmentIds = new HashSet<>();
    public final ExecutorService whisperExecutor = Executors.newSingleThreadExecutor();
    public final HashSet loadedMessageIds = new HashSet<>();
    public final ExecutorService prefetchExecutor = Executors.newFixedThreadPool(2);
    public final ConcurrentHashMap.KeySetView inFlightDownloads = ConcurrentHashMap.newKeySet();
    public final CloseDialogListener closeDialogListener = new CloseDialogListener(this, 2);
    public boolean loginInProgress = false;
    public boolean resyncQueued = false;
    public int rowHeight;
    public int lineHeight;
    public TextView statusView;
    public boolean settingsChanged;
    public int systemRightInset;
    public int systemBottomInset;
    public int itemHeight;
    public int senderSearchId;
    public String senderSearchAddress = "";
    public String composeAccount;
    public String sendAccountLabel;
    public List savedMessages = new ArrayList<>();
    public final IdentityHashMap attachmentMap = new IdentityHashMap<>();
    public String lastQuery2 = "";
    public static final String[] COLOR_KEYS = {"header", "folder", "canvas", "card", "alternate", "sent", "received", "text",
            "links", "buttons", "selection", "unread", "color_menu_background", "color_menu_text", "outline"};
    public static final String[] MESSAGE_ACTION_KEYS = {"reply", "block_contact", "trash", "toggle_read", "favorite", "copy_address",
            "copy_body", "important", "quick_reply", "reaction", "forward", "reminder", "snooze", "calendar"};
    public int screenMode;
    public int menuColor;
    public AudioPlayer audioPlayer;
    public boolean outlineEnabled;
    public boolean composerRestored;
    public AlertDialog secondaryDialog;
    public boolean compactLayout;
    public int unreadCount = 0;
    public AudioFocusRequest transientFocusRequest;
    public MailMessage openedMessage;
    public int outlineWidth = 2;
    public String currentFilter = "";
    public boolean customizeMenuOpen = false;
    public final ConcurrentHashMap.KeySetView preparedAccounts = ConcurrentHashMap.newKeySet();
    public final ArrayList accountMessages = new ArrayList<>();
    public boolean unifiedInbox = false;
    public final HashSet expandedThreads = new HashSet<>();
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final k1.AccountFilter bodyCache =
            new k1.AccountFilter(10);
    public final ConcurrentHashMap.KeySetView pendingBodyLoads = ConcurrentHashMap.newKeySet();
    public final HashSet keptUnreadKeys = new HashSet<>();
    public boolean composerVisible = false;
    public final ConcurrentHashMap threadMessages = new ConcurrentHashMap<>();
    public final e_2 pendingTask = new e_2(this, 19);
    public boolean notificationPromptShown = false;
    public boolean notificationPromptDeferred = false;
    public int fontScalePercent = 100;
    public final ExecutorService accountExecutor = Executors.newSingleThreadExecutor();
    public final ConcurrentHashMap.KeySetView loadingAvatars = ConcurrentHashMap.newKeySet();
    public final HashSet collapsedSections = new HashSet<>();
    public int viewMode;
    public int pageIndex;
    public int focusStrokeColor;
    public MailConnection mailConnection;
    public String pendingAccountKey;
    public LinearLayout toolbarLayout;
    public String pendingMessageId;
    public int strokeWidthDp = 2;
    public int titleTextColor = -15260086;
    public int brandColor = -15623224;
    public int helpButtonColor = -9029393;
    public ArrayList<MailMessage> loadedMessages = new ArrayList<>();
    public String pageToken = "";
    public boolean loading = false;
    public int exportFlags = 511;
    public ArrayList exportSelection = new ArrayList<>();
    public final ConcurrentHashMap messageBodies = new ConcurrentHashMap<>();
    public float fontScale = 1.0F;
    public final HashSet selectedKeys = new HashSet<>();
    public boolean syncing = false;
    public final BitmapCache translationCache = new BitmapCache(393216, 3);
    public final HashMap translationViews = new HashMap<>();
    public String searchText = "";
    public String lastSearch = "";
    public String lastFilter = "";
    public String forwardReference = "";
    public String replyReference = "";
    public boolean searchOpen = false;
    public boolean detailsOpen = false;
    public final ChoiceOption dialogCallback = new ChoiceOption(this, 3);
    public final HashSet pendingIds = new HashSet<>();
    public boolean cleanView = false;
    public final CloseDialogListener refreshTask = new CloseDialogListener(this, 2);
    public static final String[] utilLabels = MailAppUtils.LABELS;
    public static final String[] colorKeys = {"header", "folder", "canvas", "card", "alternate", "sent", "received", "text",
            "links", "buttons", "selection", "unread", "color_menu_background", "color_menu_text", "outline"};
    public Button progressButton;
    public boolean progressActive;
    public volatile long progressGeneration;
    public TextView secondaryText;
    public int stateCounter;
    public volatile long operationId;
    public ProgressDialog operationProgress;
    public String loginScreen;
    public boolean bottomBarVisible;
    public MailMessage pendingSaveMessage;
    public MailItem pendingSaveAttachment;
    public String pendingSaveEmail;
    public String selectedLabel;
    public String pendingSavePassword;
    public boolean attachmentSaving;
    public boolean attachmentOpening;
    public LinearLayout extraLayout;
    public Button translateButton;
    public AutoCompleteTextView autoCompleteField;
    public String selectedText;
    public DownloadState activeRequest;
    public List loadedItems;
    public ImageButton secondaryButton;
    public ProgressBar progressBar;
    public final ArrayList callbackQueue = new ArrayList<>();
    public boolean messagesLoaded = false;
    public final ConcurrentHashMap mailboxCache = new ConcurrentHashMap<>();
    public float minScale = 0.5F;
    public float currentScale = 1.0F;
    public final ArrayList queuedItems = new ArrayList<>();
    public String multiFolder = "MULTI_INBOX";
    public final HashSet selection = new HashSet<>();
    public final ConcurrentHashMap.KeySetView pendingKeys = ConcurrentHashMap.newKeySet();
    public int pageOffset = 0;
    public boolean editingDraft = false;
    public final ActionRunnable scheduledTask = new ActionRunnable(this, 2);
    public volatile int translationGeneration = 0;
    public volatile String operationLabel = "";
    public final ArrayList composeAttachments = new ArrayList<>();
    public boolean pendingSend = false;
    public final AccountFilter sharedFilter = new AccountFilter(10);
    public boolean notificationsStarted = false;
    public boolean permissionRequested = false;
    public int textZoom = 100;
    public final HashMap lookupCache = new HashMap<>();
    public static final Pattern STYLE_ATTRIBUTE_PATTERN = Pattern.compile("(?is)\\bstyle\\s*=\\s*([\\\"'])(.*?)\\1");
    public int accentColor6   = -9733996;
    public String pendingAddress;
    public String bccText = "";
    public boolean isLoading2 = false;
    public java.util.ArrayList history = new java.util.ArrayList();
    /**
     * Accounts whose archiving worker has been started, guards against double-starting it.
     */
    public final java.util.HashSet archivingFolders = new java.util.HashSet<>();
    public int currentMode;
    public boolean customizeMenuRestored;
    public boolean composeEnabled;
    public int accentColor7 = -15304472;
    public int errorColor = -2561548;
    public String currentAccount3 = "";
    public final ConcurrentHashMap messagesByFolder = new ConcurrentHashMap();
    public static final String[] MESSAGE_ACTIONS = {"reply", "block_contact", "trash", "toggle_read", "favorite",
            "copy_address", "copy_body", "important", "quick_reply", "reaction", "forward", "reminder", "snooze",
            "calendar"};
    public boolean backgroundRefreshQueued;
    public ObjectAnimator progressAnimator;
    public boolean lastSendSuccess;
    public BackgroundJob backgroundJob;
    public MailItem pendingAttachment;
    public String pendingBackupPassword;
    public boolean attachmentsPending;
    public boolean isAttachmentSaving;
    public LinearLayout flagLayout;
    public EditText pendingDictationEditor;
    public LinearLayout topBarLayout;
    public EditText pendingStickerEditor;
    public Runnable pendingStickerCallback;
    public TextView titleText;
    public String selectedAccountKey = "";
    public boolean localArchiveMode = false;
    public MarkdownEditText accountSpinnerAdapter;
    public boolean isAnimating;
    public int messageDensity;
    public boolean isBold;
    public boolean animateRefresh;
    private static final String DOWNLOAD_NOTIFICATION_CHANNEL = "attachment_downloads_v1";
    private static final int DOWNLOAD_NOTIFICATION_ID = 1201;
    public int selectedStrokeColor2;
    public boolean isItalic;
    public String selectedAccount;
    public EditText composeField;
    public LinearLayout messageContainer;
    public int hintColor = -1050628;
    public int secondaryAccentColor = -9029393;
    public final ArrayList<TextView> rowViews = new ArrayList<>();
    public String activeAccount = "";
    public String backLabel = "";
    public final IdentityHashMap viewStates = new IdentityHashMap<>();
    public String currentMailbox = "MULTI_INBOX";
    public final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    public final RequestCoalescer itemMapper = new RequestCoalescer();
    public final HashSet expandedItems = new HashSet<>();
    public volatile String progressLabel = "";
    public volatile String progressDetail = "";
    public boolean isMainScreen = false;
    public boolean listDirty = false;
    public String translationLanguage = "";
    public final ChoiceOption optionCallback = new ChoiceOption(this, 3);
    public long lastBackPress = 0L;
    public int savedScrollY;
    public boolean bottomPaddingApplied;
    public LinearLayout footerLayout;
    public LinearLayout sidebarLayout;
    public int listOffset;
    public boolean initialized = false;
    public final ConcurrentHashMap inFlightRequests = new ConcurrentHashMap<>();
    public boolean backgroundRefreshEnabled = false;
    public int batchSize = 8;
    public boolean dialogShowing;
    public int systemLeftInset;
    public boolean darkTheme;
    public String draftId;
    public String avatarKey;
    public final ConcurrentHashMap pendingLoads=new ConcurrentHashMap<>();
    public boolean restoring=false;
    public final AccountFilter recentItems=new AccountFilter(10);
    public int messageOffset;
    public boolean hasMoreOnServer;
    public AuthorizationService authService;
    public LinearLayout mainLayout;
    public String pendingEmail;
    public final Semaphore firstLoadSemaphore   = new Semaphore(2);
    public final BitmapCache avatarMemoryCache  = new BitmapCache(512 * 768, 3);
    public final HashMap folderMessageCache     = new HashMap<>();
    public final ConcurrentHashMap emailToBucket = new ConcurrentHashMap<>();
    public final ConcurrentHashMap.KeySetView fullyLoadedFolders = ConcurrentHashMap.newKeySet();
    public boolean privacyOverlayVisible = false;
    public boolean accountValidationInProgress = false;
    private static final String PREF_DRAFT_ACTIVE = "login_draft_active";
    private static final String PREF_DRAFT_QUICK = "login_draft_quick";
    private static final String PREF_DRAFT_MANUAL = "login_draft_manual";
    private static final String PREF_DRAFT_SCREEN = "login_draft_screen";
    public boolean loadingMessages;
    public boolean settingsOpen;
    public String selectedMessageId;
    public String lastSyncStatus;
    public int dialogBackgroundColor = -262657;
    public int mutedColor = -9733996;
    public String pendingReply = "";
    public final ArrayList folders = new ArrayList<>();
    public String lastNotifiedId = "";
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public String draftTo = "";
    public static final String[] mailActions = {"reply", "block_contact", "trash", "toggle_read", "favorite", "copy_address",
            "copy_body", "important", "quick_reply", "reaction", "forward", "reminder", "snooze", "calendar"};
    public boolean updatingToolbar;
    public int busyCount;
    public boolean ready;
    public String currentLabel = "";
    public List filteredMessages = new ArrayList<>();
    public final ArrayList attachmentUris2Cache = new ArrayList<>();
    public boolean pendingReload = false;
    public String renderedFolder = "";

    public static boolean isImageAttachment(MailItem meta) {
        String mime = meta.mimeType != null ? meta.mimeType.toLowerCase(Locale.ROOT) : "";
        if (mime.startsWith("image/")) return true;
        String name = meta.fileName != null ? meta.fileName : "";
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
            threadId = "subject:" + message.address.toLowerCase(Locale.ROOT) + ":" + subject;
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

    /** Restituisce true se l'allegato è visualizzabile. */
    public static boolean isViewableAttachment(MailItem item) {
        String ct = item.mimeType == null ? "" : item.mimeType.toLowerCase(Locale.ROOT);
        return isImageAttachment(item)
                || ct.startsWith("text/")
                || ct.equals("application/pdf");
    }

    public static void insertTextAtCursor(EditText editText, String text, Runnable facto) {
        int start = Math.max(0, editText.getSelectionStart());
        int end = Math.max(start, editText.getSelectionEnd());
        editText.getText().replace(start, end, text);
        editText.setSelection(start + text.length());
        facto.run();
    }

    public static void translateAndAppend(TranslatorImpl translator, String text, SpannableStringBuilder builder, Runnable facto, ResultConsumer3 resultConsumer3) {
        if (text.trim().isEmpty()) { builder.append(text); facto.run(); return; }
        TranslationTask task = translator.translate(text);
        task.addOnSuccessListener(TaskExecutors.mainThreadExecutor, new AccountsCallback(builder, 3, facto));
        task.addOnFailureListener(new CallbackAdapter(resultConsumer3, 1));
    }

    public static CharSequence buildStyledBody(String text, MailMessage message) {
        String displayText = stripQuotedText(text); if (message == null || message.html == null || message.html.isEmpty() || message.html.length() > 256000 || displayText.isEmpty()) return displayText;
        try {
            String html = MessageBodyCleaner.embeddedTagPattern.matcher(MessageBodyCleaner.quotedBlockPattern.matcher(message.html).replaceAll("")).replaceAll("");
            // Converte gli span con stile inline in tag semplici, ripetendo per gli span annidati
            for (int pass = 0; pass < 8; pass++) {
                Matcher spanMatcher = SPAN_PATTERN.matcher(html);
                StringBuffer buffer = new StringBuffer();
                boolean replaced = false;
                while (spanMatcher.find()) {
                    Matcher styleMatcher = stylePattern.matcher(spanMatcher.group(1));
                    if (!styleMatcher.find()) continue;
                    String style = styleMatcher.group(2);
                    boolean bold = style.matches("(?is).*?(?:^|;)\\s*font-weight\\s*:\\s*(?:bold|bolder|[6-9]00)\\s*(?:!important\\s*)?(?:;|$).*");
                    boolean italic = style.matches("(?is).*?(?:^|;)\\s*font-style\\s*:\\s*italic\\s*(?:!important\\s*)?(?:;|$).*");
                    boolean underline = style.matches("(?is).*?(?:^|;)\\s*text-decoration(?:-line)?\\s*:[^;]*(?:underline|line-through).*");
                    boolean strike = style.matches("(?is).*?(?:^|;)\\s*text-decoration(?:-line)?\\s*:[^;]*line-through.*");
                    if (!bold && !italic && !underline && !strike) continue;
                    String open = new StringBuilder().append(bold ? "<b>" : "").append(italic ? "<i>" : "")
                            .append(underline ? "<u>" : "").append(strike ? "<strike>" : "").toString();
                    String close = new StringBuilder().append(strike ? "</strike>" : "")
                            .append(underline ? "</u>" : "").append(italic ? "</i>" : "")
                            .append(bold ? "</b>" : "").toString();
                    spanMatcher.appendReplacement(buffer, Matcher.quoteReplacement(open + spanMatcher.group(2) + close));
                    replaced = true;
                }
                spanMatcher.appendTail(buffer);
                html = buffer.toString();
                if (!replaced) break;
            }
            Spanned styledChunk = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT); SpanIndex spanIndex = new SpanIndex(displayText, 9); SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(displayText);
            for (Object object : styledChunk.getSpans(0, styledChunk.length(), Object.class)) {
                if (!(object instanceof StyleSpan) && !(object instanceof UnderlineSpan) && !(object instanceof StrikethroughSpan)) continue;
                int spanStart = styledChunk.getSpanStart(object); int spanEnd = styledChunk.getSpanEnd(object); if (spanStart < 0 || spanEnd <= spanStart || spanEnd > styledChunk.length()) continue;
                String of = new SpanIndex(styledChunk.subSequence(spanStart, spanEnd).toString(), 9).text; if (of.isEmpty()) continue;
                int indexOf = spanIndex.text.indexOf(of); if (indexOf < 0) continue;
                int[] starts = spanIndex.starts;
                if (indexOf + of.length() > starts.length) continue;
                int iCharAt = starts[indexOf];
                int iCharAt2 = spanIndex.ends[indexOf + of.length() - 1];
                spannableStringBuilder.setSpan(object instanceof StyleSpan
                        ? new StyleSpan(((StyleSpan) object).getStyle())
                        : object instanceof UnderlineSpan ? new UnderlineSpan()
                        : new StrikethroughSpan(), iCharAt, iCharAt2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableStringBuilder;
        } catch (Exception ignored) { return displayText; }
    }

    public static String stripQuotedText(String str) {
        if (str == null || str.isEmpty()) return str == null ? "" : str; StringBuilder sb = new StringBuilder();
        for (String str2 : str.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1)) {
            String strTrim = str2.trim(); if ((strTrim.matches("(?i)^[-_ ]{2,}(?:original message|forwarded message)[-_ ]*$") || strTrim.matches("(?i)^begin forwarded message:?$") || quotedHeaderPattern.matcher(strTrim).matches() || strTrim.startsWith(">")) && sb.toString().trim().length() > 0) break;
            if (sb.length() > 0) sb.append('\n'); sb.append(str2);
        }
        return sb.toString().trim();
    }

    public static ArrayList filterNamedMessages(List list) {
        ArrayList arrayList = new ArrayList();
        for (MailMessage mailMessage : (List<MailMessage>) list) { if (mailMessage.uid <= 0L || mailMessage.folder == null || mailMessage.folder.isEmpty()) continue; arrayList.add(mailMessage); }
        return arrayList;
    }

    public static String toFolderName(String folder) {
        if ("MULTI_UNREAD".equals(folder)) return "UNREAD_UNIFIED"; return multiToFolderName(folder);
    }

    public static String multiToFolderName(String multiFolder) {
        if (multiFolder.startsWith("MULTI_CUSTOM:")) return SortingRules.customFolderKey(multiFolder.substring(13));
        return switch (multiFolder) {
            case "MULTI_INBOX" -> "INBOX"; case "MULTI_SENT" -> "SENT";
            case "MULTI_ARCHIVE" -> "ARCHIVE"; case "MULTI_DRAFTS" -> "DRAFTS";
            case "MULTI_FAVORITES" -> "FAVORITES"; case "MULTI_TRASH" -> "TRASH";
            case "MULTI_SPAM" -> "SPAM"; case "MULTI_OUTBOX" -> "OUTBOX";
            case "MULTI_UNREAD" -> "UNREAD"; default -> "ALL";
        };
    }

    public static void showRoutingDialog(MainActivity activity) {
        List list = activity.accountStore.listAccountAddresses();
        if (list.isEmpty()) return;
        if (list.size() == 1) { activity.showRoutingMenu((String) list.get(0)); return; }
        final CharSequence[] items = new CharSequence[list.size()];
        final Runnable[] addresses = new Runnable[list.size()];
        for (int i = 0; i < list.size(); i++) {
            String str = (String) list.get(i); items[i] = str;
            addresses[i] = new MainActionRunnable2(activity, str, 7);
        }
        activity.showOptionsDialog(R.string.routing_title, items, addresses, new ActivityAction(activity, 18), 0);
    }

    public static void refreshIfCurrent(MainActivity activity, String str, ArrayList arrayList) {
        if (!activity.animateRefresh || !str.equals(activity.currentFolder2) || !arrayList.equals(activity.accountStore.listUnifiedAccounts())) return;
        activity.isLoading = false; activity.restoreScrollAndReload();
    }

    public static void finishTask(MainActivity activity, AiClient aiClient, ProgressDialog progressDialog) {
        activity.activeTasks.remove(aiClient); progressDialog.dismiss();
    }

    public static void removeTranslations(MainActivity activity, LinkedHashMap linkedHashMap) {
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet())
            for (MailMessage mailMessage : (List<MailMessage>) entry.getValue())
                activity.activeKeys.remove(buildCacheKey((String) entry.getKey(), mailMessage));
        activity.removeMessages(linkedHashMap);
    }

    public static void openWebsite(MainActivity activity) {
        try { activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://mail-client.example/info/"))); }
        catch (ActivityNotFoundException ignored) { Toast.makeText(activity, R.string.link_unavailable, Toast.LENGTH_LONG).show(); }
    }

    public static String formatSize(MainActivity activity, long bytes) {
        if (bytes < 1048576L) return activity.getString(R.string.translation_engine_kilobytes, Math.max(1L, bytes / 1024L));
        return activity.getString(R.string.translation_engine_megabytes, bytes / 1048576L, Math.max(1L, bytes % 1048576L * 10L / 1048576L));
    }

    public static ArrayList attachmentsWithoutSignatures(MailMessage message) {
        ArrayList arrayList = new ArrayList();
        if (message == null || message.attachments == null) return arrayList;
        for (MailItem a : (List<MailItem>) message.attachments) { String b = a.fileName == null ? "" : a.fileName.trim(); if (b.matches("(?i)^signature-\\d+\\.(png|jpe?g)$")) continue; arrayList.add(a); }
        return arrayList;
    }

    public static void drawCroppedBitmap(Canvas canvas, Bitmap bitmap, Rect rect, float panX, float panY, float zoomFactor, Paint paint) {
        float viewWidth = rect.width(); float viewHeight = rect.height(); if (bitmap == null || viewWidth <= 0f || viewHeight <= 0f) return; float baseScale = computeScale(bitmap, viewWidth, viewHeight); float scale = baseScale * clampScale(zoomFactor);
        float drawnWidth = bitmap.getWidth() * scale;
        float drawnHeight = bitmap.getHeight() * scale;
        float[] cropOffsets = computeCropOffsets(bitmap, viewWidth, viewHeight, panX, panY, zoomFactor);
        float rawLeft = rect.left + viewWidth / 2f - drawnWidth * cropOffsets[0]; float rawTop = rect.top + viewHeight / 2f - drawnHeight * cropOffsets[1];
        float clampedLeft = Math.max(rect.right - drawnWidth, Math.min((float) rect.left, rawLeft));
        float clampedTop = Math.max(rect.bottom - drawnHeight, Math.min((float) rect.top, rawTop));
        RectF dest = new RectF(clampedLeft, clampedTop, clampedLeft + drawnWidth, clampedTop + drawnHeight);
        canvas.save(); canvas.clipRect(rect); canvas.drawBitmap(bitmap, null, dest, paint); canvas.restore();
    }

    public static float clamp01(float f) { return Math.max(0f, Math.min(1f, f)); }

    public static int findReadableColor(int i, int background, double d) {
        if (contrastRatio(i, background) >= d) return i;
        int c = Color.WHITE;
        if (contrastRatio(c, background) < contrastRatio(Color.BLACK, background)) c = Color.BLACK;
        for (int i3 = 1; i3 <= 20; i3++) { float f3 = i3 / 20f; int ri = Color.red(i); int ci = Color.red(c); int rc = Math.round(ri * (1f - f3) + ci * f3); int gi = Color.green(i); int gc = Color.green(c); int gr = Math.round(gi * (1f - f3) + gc * f3); int bi = Color.blue(i); int bc = Color.blue(c); int br = Math.round(bi * (1f - f3) + bc * f3); int mixed = Color.rgb(rc, gr, br); if (contrastRatio(mixed, background) >= d) return mixed; }
        return c;
    }

    public static float[] computeCropOffsets(Bitmap bitmap, float viewWidth, float viewHeight, float panX, float panY, float zoomFactor) {
        float baseScale = computeScale(bitmap, viewWidth, viewHeight);
        float zoomedScale = baseScale * clampScale(zoomFactor);
        float drawnWidth = bitmap.getWidth() * zoomedScale;
        float drawnHeight = bitmap.getHeight() * zoomedScale;
        float minBiasX = viewWidth / (drawnWidth * 2f);
        float minBiasY = viewHeight / (drawnHeight * 2f);
        float biasX = Math.max(minBiasX, Math.min(1f - minBiasX, panX));
        float biasY = Math.max(minBiasY, Math.min(1f - minBiasY, panY));
        return new float[]{biasX, biasY};
    }

    public static float computeScale(Bitmap bitmap, float viewWidth, float viewHeight) {
        return Math.max(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
    }

    public static float clampScale(float zoom) { return Math.max(1f, Math.min(4f, zoom)); }

    public static boolean containsUrl(String text) {
        if (text == null || text.isEmpty()) return false; return remoteImagePattern.matcher(text).find();
    }

    public static void showImagesLink(TextView linkView) {
        if (linkView == null || !(linkView.getParent() instanceof LinearLayout)) return;
        LinearLayout parentLayout = (LinearLayout) linkView.getParent(); linkView.setVisibility(View.VISIBLE);
        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            View currentChild = parentLayout.getChildAt(i);
            if (currentChild instanceof LinearLayout && "mail_html".equals(currentChild.getTag())) currentChild.setVisibility(View.GONE);
            if (currentChild instanceof TextView && currentChild.getTag() instanceof FlagHolder) { ((FlagHolder) currentChild.getTag()).checked = true;((TextView) currentChild).setText("Mostra immagini");
            }
        }
    }

    public final void addIconButton(LinearLayout layout, String text, int labelIndex, Runnable onClick) {
        FrameLayout button = createIconButton(text, getString(labelIndex), onClick); LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(42), dpToPx(42));
        params.setMargins(dpToPx(3), 0, dpToPx(3), 0); layout.addView(button, params);
    }

    public final void showColorMenu(Runnable makeadministrator) {
        String[] items = new String[]{"🎨","📁","🖼️","①","②","📤","📩","🔤","🔗","🔘","☑️","📩","🎨","🔤","🔲"};
        int[] runnable = colorLabelIds; CharSequence[] cb = new CharSequence[runnable.length + 2]; Runnable[] amember = new Runnable[runnable.length + 2];
        StringBuilder emoji = new StringBuilder(); emoji.append("🌙").append("  ");
        cb[0] = f_2.k(this, darkMode ? R.string.dark_mode_on : R.string.dark_mode_off, emoji); amember[0] = new AppearanceRunnable(0, this, makeadministrator);
        for (int i = 0; i < runnable.length; i++) {
            int resID = i + 1; StringBuilder sb = new StringBuilder(); sb.append(items[i]).append("  ");
            cb[resID] = f_2.k(this, runnable[i], sb); amember[resID] = new CallbackRunnable(this, i, makeadministrator, 2);
        }
        cb[runnable.length + 1] = f_2.k(this, R.string.reset_original_colors, new StringBuilder("↩️  "));
        amember[runnable.length + 1] = new AppearanceRunnable(1, this, makeadministrator);
        showOptionsDialog(R.string.colors, cb, amember, makeadministrator, 0);
    }

    public final void refreshList() {
        if (isBatchUpdating) { hasDeferredReload = true; return; }
        int i = messageListView == null ? 0 : messageListView.getScrollY(); renderMailboxList();
        messageListView.post(new ScrollIfCurrentRunnable(this, loadGeneration, i, 1));
    }

    public final void putFolderEntry(String folder, String key, String value, List folders) { LinkedHashMap map = new LinkedHashMap(); map.put(folder, folders); LinkedHashMap map1 = new LinkedHashMap(); map1.put(folder, new String[]{folder, key}); applyMessageRemoval(map, map1, value); }

    public final void showTranslationLanguageDialog(Consumer callback, boolean selectPreferred, boolean isTarget, boolean selectTarget) {
        if (confirmDialog != null && confirmDialog.isShowing()) return;

        ArrayList sourceLanguageRows = new ArrayList<>();

        AlertDialog.Builder builder = f_2.f(this, this, R.string.translation_language);
        ThemedListAdapter listAdapter = new ThemedListAdapter(this, this, new String[0], 1);

        AlertDialog dialog = builder
                .setAdapter(listAdapter, null)
                .setNegativeButton(R.string.back,
                        new ConfirmClickListener(this, selectPreferred))
                .setPositiveButton(R.string.translation_manage_short, null)
                .setNeutralButton(R.string.translation_ask_each_time, null)
                .setOnCancelListener(new CancelDialogListener(this, selectPreferred))
                .create();

        confirmDialog = dialog;

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogDismissListener2(this, dialog, 1));
        dialog.show();

        styleDialog(dialog);

        android.widget.Button manageButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        android.widget.Button backButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        android.widget.Button askButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

        if (manageButton != null && backButton != null && askButton != null) {
            // Put the three dialog buttons in one compact horizontal row.
            ViewGroup parent = (ViewGroup) manageButton.getParent();
            ((ViewGroup) manageButton.getParent()).removeView(manageButton);
            ((ViewGroup) backButton.getParent()).removeView(backButton);
            ((ViewGroup) askButton.getParent()).removeView(askButton);

            parent.removeAllViews();
            parent.setPadding(dpToPx(6), dpToPx(4), dpToPx(6), dpToPx(4));

            LinearLayout actionRow = new LinearLayout(this);
            actionRow.setOrientation(LinearLayout.HORIZONTAL);
            actionRow.setGravity(Gravity.CENTER_VERTICAL);

            Button[] actionButtons = new Button[]{manageButton, backButton, askButton};
            for (Button actionButton : actionButtons) {
                styleToolbarButton(actionButton);
                actionButton.setAllCaps(false);
                actionButton.setTextSize(12);
                actionButton.setMinWidth(0);
                actionButton.setMinimumWidth(0);
                actionButton.setPadding(dpToPx(3), dpToPx(4), dpToPx(3), dpToPx(4));
                actionButton.setSingleLine(false);
                actionButton.setMaxLines(2);
                LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                actionRow.addView(actionButton, actionParams);
            }

            parent.addView(actionRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LanguagePickerRunnable updateSelection = new LanguagePickerRunnable(
                this, isTarget, sourceLanguageRows, selectTarget, dialog);

        updateSelection.run();

        ListView dialogListView = dialog.getListView();

        dialogListView.setOnItemClickListener(new TranslateLanguageListener(
                this, sourceLanguageRows, isTarget, callback, dialog, selectTarget, updateSelection));

        Button askEachTimeButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        askEachTimeButton.setOnClickListener(
                new TranslationSettingsClickListener(this, isTarget, updateSelection, 0));

        Button manageLanguagesButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        manageLanguagesButton.setOnClickListener(
                new TranslationSettingsClickListener(this, isTarget, updateSelection, 1));
    }

    public final void addEditorToolbar(LinearLayout layout, MarkdownEditText targetEditText,
                                  Runnable contentChange, boolean enableDraftTools) {
        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setPadding(dpToPx(0), dpToPx(0), dpToPx(0), dpToPx(0));
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        String[] commandLabels = {"B", "I", "U", "☻", "▧", "⋯"};
        int[] commandDescriptions = {R.string.editor_bold, R.string.editor_italic, R.string.editor_underline,
                R.string.editor_emoji, R.string.editor_stickers, R.string.tool_more};
        for (int commandIndex = 0; commandIndex < commandLabels.length; commandIndex++) {
            EditorToolbarAction action = new EditorToolbarAction(this, commandIndex, targetEditText, contentChange, enableDraftTools);
            View buttonView;
            if (commandIndex == 4) {
                IconView stickerButton = new IconView(this, "sticker", primaryColor);
                stickerButton.setBackground(createRoundedBackground(highlightColor, 13));
                stickerButton.setContentDescription(getString(commandDescriptions[commandIndex]));
                stickerButton.setFocusable(true);
                stickerButton.setOnClickListener(new ViewClickListener(action, 0));
                buttonView = stickerButton;
            } else {
                Button formatButton = createPrimaryButton(commandLabels[commandIndex], action);
                formatButton.setBackground(createRoundedBackground(highlightColor, 13));
                formatButton.setTextColor(primaryColor);
                formatButton.setElevation(0);
                formatButton.setContentDescription(getString(commandDescriptions[commandIndex]));
                formatButton.setMinWidth(0);
                formatButton.setMinimumWidth(0);
                formatButton.setPadding(dpToPx(2), dpToPx(4), dpToPx(2), dpToPx(4));
                formatButton.setTextSize(16);
                if (commandIndex == 0) formatButton.setTypeface(null, Typeface.BOLD);
                if (commandIndex == 1) formatButton.setTypeface(null, Typeface.ITALIC);
                buttonView = formatButton;
            }
            LinearLayout.LayoutParams formatParams =
                    new LinearLayout.LayoutParams(0, dpToPx(42), 1);
            formatParams.setMargins(dpToPx(2), 0, dpToPx(2), 0);
            toolbar.addView(buttonView, formatParams);
        }

        // Dictation and quick-reply buttons are added only when draft tools are enabled.
        if (enableDraftTools) {
            Button dictationButton = createPrimaryButton("🎙", new ToolbarActionListener(this, targetEditText, 0));
            dictationButton.setBackground(createRoundedBackground(highlightColor, 13));
            dictationButton.setTextColor(primaryColor);
            dictationButton.setElevation(0);
            dictationButton.setMinWidth(0);
            dictationButton.setMinimumWidth(0);
            dictationButton.setPadding(dpToPx(2), dpToPx(4), dpToPx(2), dpToPx(4));
            dictationButton.setTextSize(16);
            dictationButton.setContentDescription(getString(R.string.dictation));
            LinearLayout.LayoutParams formatParams = new LinearLayout.LayoutParams(0, dpToPx(42), 1);
            formatParams.setMargins(dpToPx(2), 0, dpToPx(2), 0);
            toolbar.addView(dictationButton, formatParams);
            Button quickProcessButton = createPrimaryButton("💬", new ToolbarActionListener(this, targetEditText, 1));
            quickProcessButton.setBackground(createRoundedBackground(highlightColor, 13));
            quickProcessButton.setTextColor(primaryColor);
            quickProcessButton.setElevation(0);
            quickProcessButton.setMinWidth(0);
            quickProcessButton.setMinimumWidth(0);
            quickProcessButton.setPadding(dpToPx(2), dpToPx(4), dpToPx(2), dpToPx(4));
            quickProcessButton.setTextSize(16);
            quickProcessButton.setContentDescription(getString(R.string.quick_replies));
            quickProcessButton.setTooltipText(getString(R.string.quick_replies));
            LinearLayout.LayoutParams promptsParams = new LinearLayout.LayoutParams(0, dpToPx(42), 1);
            promptsParams.setMargins(dpToPx(2), 0, dpToPx(2), 0);
            toolbar.addView(quickProcessButton, promptsParams);
        }

        layout.addView(toolbar);
    }

    public final void styleToolbarButton(Button button) {
        button.setMinHeight(dpToPx(44));
        button.setMinimumHeight(dpToPx(44));
        button.setGravity(Gravity.CENTER);
        button.setPadding(dpToPx(12), dpToPx(5), dpToPx(12), dpToPx(5));
        button.setIncludeFontPadding(false);
    }

    public final void insertSticker(EditText editor, String dataUri, Runnable afterInsert) {
        if (editor == null || !editor.isAttachedToWindow()) return;
        Drawable drawable;
        try {
            drawable = MailAppUtils.decodeDataUriDrawable(this, dataUri);
        } catch (RuntimeException | OutOfMemoryError error) {
            drawable = null;
        }
        if (drawable == null) {
            Toast.makeText(this, R.string.sticker_error, Toast.LENGTH_LONG).show();
            return;
        }

        int intrinsicWidth = Math.max(1, drawable.getIntrinsicWidth());
        int intrinsicHeight = Math.max(1, drawable.getIntrinsicHeight());
        float scale = Math.min(1f, Math.min((float) dpToPx(150) / intrinsicWidth, (float) dpToPx(120) / intrinsicHeight));
        int finalWidth = Math.max(1, Math.round(intrinsicWidth * scale));
        int finalHeight = Math.max(1, Math.round(intrinsicHeight * scale));
        drawable.setBounds(0, 0, finalWidth, finalHeight);

        int start = Math.max(0, Math.min(editor.getSelectionStart(), editor.getSelectionEnd()));
        int end = Math.max(start, Math.max(editor.getSelectionStart(), editor.getSelectionEnd()));
        SpannableString text = new SpannableString("\uFFFC");
        ImageSpan image = new ImageSpan(drawable, dataUri, ImageSpan.ALIGN_BASELINE);
        text.setSpan(image, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editor.getText().replace(start, end, text);
        editor.setSelection(start + 1);
        afterInsert.run();
    }

    public final void applyMessageRemoval(LinkedHashMap<String, List<MailMessage>> byAccount,
                                     LinkedHashMap<String, String[]> foldersByAccount, String targetFolder) {
        LinkedHashMap<String, List<MailMessage>> activeByAccount = new LinkedHashMap<>();
        Map<String, String[]> folderPathsByAccount = new LinkedHashMap<>();

        // Keys are reserved only after every account's folder paths are known.
        for (Map.Entry<String, List<MailMessage>> entry : byAccount.entrySet()) {
            String[] folderMap = foldersByAccount.get(entry.getKey());
            if (folderMap == null) {
                Toast.makeText(this, R.string.account_unavailable, Toast.LENGTH_LONG).show();
                return;
            }
            folderPathsByAccount.put(entry.getKey(), folderMap.clone());
            List<MailMessage> filtered = new ArrayList<>();
            for (MailMessage msg : entry.getValue()) {
                String key = buildCacheKey(entry.getKey(), msg);
                if (!deletedKeys.contains(key)) {
                    filtered.add(msg);
                }
            }
            if (!filtered.isEmpty()) {
                activeByAccount.put(entry.getKey(), filtered);
            }
        }

        if (activeByAccount.isEmpty()) return;

        CancelHandle handle = new CancelHandle(SystemClock.elapsedRealtime() + 5000L, activeByAccount,
                folderPathsByAccount, targetFolder);
        boolean deleteAction = "TRASH".equals(targetFolder) || "DELETE_FOREVER".equals(targetFolder);

        for (Map.Entry<String, List<MailMessage>> entry : activeByAccount.entrySet()) {
            for (MailMessage msg : entry.getValue()) {
                String key = buildCacheKey(entry.getKey(), msg);
                deletedKeys.add(key);
                if (deleteAction) {
                    activeKeys.add(key);
                }
            }
        }

        // Only deletion removes messages from the lists.
        if (deleteAction) {
            HashSet<String> removedKeys = new HashSet<>();
            for (Map.Entry<String, List<MailMessage>> entry : handle.messagesByAccount.entrySet()) {
                for (MailMessage msg : entry.getValue()) {
                    removedKeys.add(buildCacheKey(entry.getKey(), msg));
                }
            }
            messageList.removeIf(new SetMatchFilter(this, removedKeys, 1));
            pendingItems.removeIf(new SetMembershipFilter(this, removedKeys, 0));
            messageAccounts.entrySet()
                    .removeIf(new SetMembershipFilter(this, removedKeys, 1));
            selectedMessages.removeIf(new SetMembershipFilter(removedKeys, 2));
            seenIds.removeIf(new SetMembershipFilter(removedKeys, 3));
            expandedKeys.removeIf(new SetMembershipFilter(removedKeys, 4));
            selectionMode = false;
            selectionMode2 = false;
            selectedMessages.clear();
            seenIds.clear();
            expandedKeys.clear();
            if (threadState != null) {
                threadState.dirty = true;
                for (Map.Entry<String, List<MailMessage>> entry : handle.messagesByAccount.entrySet()) {
                    HashSet<String> keys = new HashSet<>();
                    for (MailMessage msg : entry.getValue()) {
                        keys.add(buildCacheKey(entry.getKey(), msg));
                    }
                    threadState.messageAccounts.entrySet()
                            .removeIf(new SetMembershipFilter(this, keys, 5));
                }
            }
            if (!attachmentsReady && !currentStatusText.isEmpty()) {
                List<MailMessage> updated = new ArrayList<>(pendingMessages);
                if (updated.removeIf(new SetMembershipFilter(removedKeys, 6))) {
                    if (updated.isEmpty()) {
                        if (multiAccountMode) {
                            reloadFolderMessages();
                        } else {
                            renderMailboxList();
                        }
                    } else {
                        submitMessages(updated);
                    }
                }
            } else if (attachmentsReady) {
                selectionMode = false;
                selectedMessages.clear();
                seenIds.clear();
                if (isMultiFolder()) {
                    restoreScrollAndReload();
                } else {
                    refreshList();
                }
            }
        }
        activeCancels.add(handle);
        refreshUndoBar();

        delayHandler.postDelayed(new ScheduledDeleteTask(this, handle, 0), 5000L);
    }

    public final void reloadFolderMessages() {
        currentFolder2 = multiInboxKey;
        HashSet accounts = new java.util.HashSet();
        ArrayList allAccounts = accountStore.listAccountAddresses();

        for (Object obj : allAccounts) {
            accounts.add(((String) obj).toLowerCase(Locale.ROOT));
        }

        java.util.function.Predicate pred = new SetMatchFilter(this, accounts, 0);
        pendingItems.removeIf(pred);

        this.messageList = new ArrayList();
        this.messageAccounts.clear();

        for (Object obj : pendingItems) {
            AccountMessage entry = (AccountMessage) obj;
            accountStore.applyNotificationState(entry.accountName, entry.message);

            this.messageAccounts.put(entry.message, entry.accountName);
            this.messageList.add(entry.message);
        }

        renderMailboxList();
    }

    public final void addButton(String label, Runnable action) {
        Button button = createPrimaryButton(label, action);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dpToPx(3), 0, dpToPx(3));
        this.contentLayout2.addView(button, params);
    }

    public final FrameLayout createIconButton(String iconName,
                                         String label, Runnable action) {
        FrameLayout frame = new FrameLayout(this);
        GradientDrawable background = createRoundedBackground(this.backToTopColor, 14);
        if (this.hasStroke) {
            background.setStroke(dpToPx(this.strokeWidth), this.strokeColor);
        }
        frame.setBackground(background);
        frame.setFocusable(true);
        frame.setClickable(true);
        frame.setContentDescription(label);
        frame.setOnClickListener(new RunnableClickListener(1, action));
        IconView iconView = new IconView(this, iconName, contrastingTextColor(this.backToTopColor));
        frame.addView(iconView, new FrameLayout.LayoutParams(dpToPx(20), dpToPx(20), 17));
        return frame;
    }

    public final JSONArray loadQuickReplies() {
        try {
            return new JSONArray(getSharedPreferences("appearance", 0).getString("quick_replies", "[]"));
        } catch (Exception ignored) {
            return new JSONArray();
        }
    }

    public final void restoreScrollAndReload() {
        if (isBatchUpdating) {
            hasDeferredReload = true;
            return;
        }
        int scrollY = this.messageListView == null ? 0 : this.messageListView.getScrollY();
        reloadFolderMessages();
        int generation = loadGeneration;
        this.messageListView.post(
                new ScrollIfCurrentRunnable(this, generation, scrollY, 0));
    }

    public final void addActionMenuSection(LinearLayout parent, int titleRes, String[] labels, String[] icons, Runnable[] actions, AlertDialog[] menu) {
        LinearLayout section = f_2.g(this, 1);
        section.setPadding(dpToPx(10), dpToPx(8), dpToPx(10), dpToPx(8));
        section.setBackground(createRoundedBackground(cardColor, 18));

        TextView sectionTitle = createLabel(11, getString(titleRes), true);
        sectionTitle.setTextColor(accentColor4);
        sectionTitle.setPadding(dpToPx(8), dpToPx(2), dpToPx(8), dpToPx(5));
        section.addView(sectionTitle);

        for (int index = 0; index < labels.length; index++) {
            Runnable action = actions[index];
            LinearLayout item = new LinearLayout(this);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setMinimumHeight(dpToPx(40));
            item.setPadding(dpToPx(4), dpToPx(2), dpToPx(4), dpToPx(2));

            IconView iconView = new IconView(this, icons[index],
                    index == 0 ? accentColor5 : darkColor);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dpToPx(38), dpToPx(30));
            item.addView(iconView, iconParams);

            TextView labelView = createLabel(14, labels[index], false);
            labelView.setTextColor(darkColor);
            labelView.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, -2, 1);
            item.addView(labelView, labelParams);

            ActionClickListener listener = new ActionClickListener(menu, 5, action);
            item.setOnClickListener(listener);
            section.addView(item);
        }

        LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(-1, -2);
        sectionParams.setMargins(0, dpToPx(4), 0, dpToPx(8));
        parent.addView(section, sectionParams);
    }

    public final void finishPendingAction(String accountKey, boolean hasMoreItems, boolean showError) {
        this.listenerSet.remove(accountKey);
        this.keyQueue.remove(accountKey);
        this.isTagging = false;

        List folderList = (List) this.folderStates.remove(accountKey);

        if (folderList != null) {
            for (Object newFolder : folderList) {
                PendingAction r = (PendingAction) newFolder;

                if (hasMoreItems) {
                    translateText(r.text, r.key, r.translation, r.language, r.view, r.token, showError);
                } else {
                    updateTranslatedText(r.text, r.key, null, r.view);
                }
            }
        }

        showTranslationDialog();
    }

    public final void readOfflineAloud(MailMessage mail, boolean withBody) {
        stopSpeech();
        releaseAudioFocus();
        int generation = cancelCount;
        String email = accountEmail;
        String account = accountName;
        ChatViewHolder target = resolveAccountState(mail);
        String targetEmail = withBody ? target.name : null;
        String targetName = withBody ? target.value : null;
        AlertDialog loading = new ActivityAlertBuilder(this, this)
                .setTitle(R.string.offline_read).setMessage(R.string.offline_loading)
                .setNegativeButton(R.string.cancel,
                        new DialogClickListener2(this, 17))
                .create();
        progressDialog = loading;
        loading.setOnCancelListener(new CancelHandler2(this, 7));
        loading.show();
        Thread loader = new Thread(
                new AccountTask(this, withBody, mail, email, account, targetEmail, generation, targetName),
                "GuruMail-offline-speech-load");
        loader.start();
    }

    public final MenuItem addMenuItem(PopupMenu popup, String text) {
        return popup.getMenu().add(
                Menu.NONE, ++fontPercent, Menu.NONE, text);
    }

    public final void validateOAuthToken(SignInResult result) {
        this.getSharedPreferences("oauth_login", 0).getString("email", "");
        this.getSharedPreferences("oauth_login", 0).edit().clear().apply();
        String token = result.accessToken;
        if (token == null || token.isEmpty()) {
            this.handleLoginError(new IllegalStateException("Google non ha restituito un token di accesso."));
        } else {
            Arrays.asList(new String[]{"openid", "email", "profile", "https://mail.google.com/"});
            OAuthProviderConfig config = new OAuthProviderConfig("google", "com.rallavia.gurumail:/oauth2redirect", 1);
            long expiresAt = System.currentTimeMillis() + 3600000L;
            OAuthValidationTask task = new OAuthValidationTask(this, config, token, null, null, "", expiresAt);
            new Thread(task, "GuruMail-oauth-validation").start();
        }
    }

    public final boolean isMultiFolder() {
        return this.currentFolder2.startsWith("MULTI_");
    }

    public final void restoreSelection(LinkedHashMap groupedMessages) {
        if (this.selectionMode) {
            Set selected = this.selectedMessages;
            selected.clear();

            for (List value : (Collection<List>) groupedMessages.values()) {
                for (Object item : filterNamedMessages(value)) {
                    MailMessage msg = (MailMessage) item;
                    if (seenIds.contains(buildMessageKey2(msg))) {
                        selected.add(msg);
                    }
                }
            }
        }
    }

    public final void startRotation(View view) {
        this.stopSpinner();
        if (view != null) {
            this.refreshAnimator = ObjectAnimator.ofFloat(view, "rotation", 0.0F, 360.0F);
            this.refreshAnimator.setDuration(900L);
            this.refreshAnimator.setRepeatCount(-1);
            this.refreshAnimator.setInterpolator(new LinearInterpolator());
            this.refreshAnimator.start();
        }
    }

    public final Locale getCurrentLocale() {
        return this.getResources().getConfiguration().getLocales().get(0);
    }

    public final void checkSavedDraft(String to, String subject, String quoted) {
        final JSONObject draft = this.accountStore.loadDraft(this.accountEmail);
        if (to.isEmpty() && subject.isEmpty() && draft != null) {
            this.showLocalDrafts();
            String account = this.accountEmail;
            String draftTo = draft.optString("to", "").trim();
            String draftSubject = draft.optString("subject", "").trim();
            String details = this.getString(R.string.saved_draft_details, account, draftTo.isEmpty() ? "\u2014" : draftTo, draftSubject.isEmpty() ? "\u2014" : draftSubject);
            CharSequence[] items = new CharSequence[]{this.getString(R.string.saved_draft_resume), this.getString(R.string.saved_draft_view), this.getString(R.string.saved_draft_delete)};
            final AlertDialog dialog = (new ActivityAlertBuilder(this, this)).setTitle(R.string.tool_local_draft).setView(this.createLabel(14, details, false)).setItems(items, new ConfirmDialogListener2(this, account, draft, 0)).setNegativeButton(R.string.cancel, null).create();
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            this.styleDialog(dialog);
        } else {
            this.openComposer(to, subject, quoted, "", false, false);
        }
    }

    public final TextView createLabel(int textSize, String textString, boolean textBold) {
        TextView label = new TextView(this);
        label.setText(textString);
        label.setTextSize((float) textSize);
        label.setTextColor(this.textColor);
        label.setPadding(this.dpToPx(12), this.dpToPx(10), this.dpToPx(12), this.dpToPx(10));
        this.applyTypeface(label, textBold);
        return label;
    }

    public final GradientDrawable createGradientBackground() {
        int accentBlend = blendColors(this.canvasColor, this.accentColor3, 0.12F);
        int topBlend = blendColors(this.canvasColor, this.backToTopColor, 0.14F);
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{this.canvasColor, accentBlend, topBlend, this.canvasColor});
    }

    public final void speakText(String text, Locale locale, int sessionId) {
        if (sessionId == this.cancelCount && !this.isFinishing() && !this.isDestroyed()) {
            AudioManager audioManager = (AudioManager) this.getSystemService("audio");
            this.audioFocusRequest = (new AudioFocusRequest.Builder(2))
                    .setAudioAttributes((new AudioAttributes.Builder())
                    .setUsage(1)
                    .setContentType(1)
                    .build())
                    .setOnAudioFocusChangeListener(new AudioFocusListener(this, 0))
                    .build();
            if (audioManager.requestAudioFocus(this.audioFocusRequest) != 1) {
                this.releaseAudioFocus();
                Toast.makeText(this, R.string.offline_failed, Toast.LENGTH_LONG).show();
            } else {
                if (this.activeSession == null) {
                    this.activeSession = new TtsManager(this);
                }

                LinearLayout layout = f_2.g(this, 1);
                layout.setPadding(this.dpToPx(16), this.dpToPx(10), this.dpToPx(16), this.dpToPx(10));
                TextView statusLabel = this.createLabel(14, this.getString(R.string.offline_loading), false);
                layout.addView(statusLabel);
                View pauseButton = this.createPrimaryButton(this.getString(R.string.gemini_pause), new CacheEvictionTask(1));
                pauseButton.setEnabled(false);
                pauseButton.setOnClickListener(new ActionClickListener(this, 7, pauseButton));
                layout.addView(pauseButton);
                Dialog previousDialog = this.progressDialog;
                this.progressDialog = null;
                if (previousDialog != null) {
                    previousDialog.dismiss();
                }

                AlertDialog dialog = (new ActivityAlertBuilder(this, this)).setTitle(R.string.offline_read).setView(layout).setNegativeButton(R.string.gemini_stop, new MenuClickListener(this, 10)).create();
                this.progressDialog = dialog;
                dialog.setOnDismissListener(new DialogDismissListener2(this, dialog, 3));
                dialog.show();
                TtsManager session = this.activeSession;
                SearchErrorTask readyTask = new SearchErrorTask(this, sessionId, statusLabel, pauseButton, 5);
                ResultConsumer2 resultCallback = new ResultConsumer2(this, sessionId, locale);
                session.reset();
                session.locale = locale;
                session.onReady = readyTask;
                session.callback = resultCallback;
                int chunkLimit = Math.min(1800, TextToSpeech.getMaxSpeechInputLength());
                if (chunkLimit < 2) {
                    throw new IllegalArgumentException("Speech limit");
                }

                // Split the text into chunks within the speech input limit, preferring to break
                // after punctuation or whitespace in the second half of each chunk.
                ArrayList chunks = new ArrayList();
                int textPosition = 0;

                while (textPosition < text.length()) {
                    int chunkEnd = Math.min(text.length(), textPosition + chunkLimit);
                    if (chunkEnd < text.length()) {
                        if (Character.isHighSurrogate(text.charAt(chunkEnd - 1)) && Character.isLowSurrogate(text.charAt(chunkEnd))) {
                            --chunkEnd;
                        }

                        int index = chunkEnd - 1;
                        while (index > chunkLimit / 2 + textPosition) {
                            char ch = text.charAt(index);
                            if (ch == '\n' || ch == '.' || ch == '!' || ch == '?' || Character.isWhitespace(ch)) {
                                chunkEnd = index + 1;
                                break;
                            }

                            --index;
                        }
                    }

                    chunks.add(text.substring(textPosition, chunkEnd));
                    textPosition = chunkEnd;
                }

                session.chunks = chunks;
                if (session.chunks.isEmpty()) {
                    session.finish(0);
                } else if (session.ready) {
                    session.setupVoice();
                } else if (session.speaking) {
                    session.finish(1);
                }
            }
        }
    }

    public final void showCustomizeMenu() {
        boolean avatarsOn = this.getSharedPreferences("appearance", 0).getBoolean("contact_avatars", false);
        String language = f_2.k(this, R.string.language, new StringBuilder("\ud83c\udf10  "));
        String wallpaper = f_2.k(this, R.string.wallpaper, new StringBuilder("\ud83d\uddbc\ufe0f  "));
        String typography = f_2.k(this, R.string.typography, new StringBuilder("\ud83d\udd24  "));
        String colors = f_2.k(this, R.string.colors, new StringBuilder("\ud83c\udfa8  "));
        String resetWallpaper = f_2.k(this, R.string.reset_wallpaper, new StringBuilder("\u21a9\ufe0f  "));
        String backupExport = f_2.k(this, R.string.menu_backup_export, new StringBuilder("\u2601  "));
        String backupImport = f_2.k(this, R.string.menu_backup_import, new StringBuilder("\u2b07  "));
        String avatars = new StringBuilder("\ud83d\udc64  ").append(this.getString(R.string.menu_contact_avatars, this.getString(avatarsOn ? R.string.menu_on : R.string.menu_off))).toString();
        String outlines = f_2.k(this, this.hasStroke ? R.string.outlines_on : R.string.outlines_off, new StringBuilder("\ud83d\udd32  "));
        String outlineWidth = f_2.k(this, R.string.outline_width, new StringBuilder("\u2194  "));
        String homeIcon = f_2.k(this, R.string.custom_home_icon, new StringBuilder("\ud83c\udfe0  "));
        String quickReplies = f_2.k(this, R.string.quick_replies, new StringBuilder("\ud83d\udcac  "));
        String notifications = f_2.k(this, R.string.notifications, new StringBuilder("\ud83d\udd14  "));
        String geminiSettings = f_2.k(this, R.string.gemini_settings, new StringBuilder("\u2728  "));
        String gestures = f_2.k(this, R.string.tool_gestures, new StringBuilder("\ud83d\udc46  "));
        String translationReceive = this.describeTranslationPreference(false);
        String translationSend = this.describeTranslationPreference(true);
        String darkModeLabel = f_2.k(this, this.darkMode ? R.string.dark_mode_on : R.string.dark_mode_off, new StringBuilder("\ud83c\udf19  "));
        this.showOptionsDialog(R.string.menu_customize, 
            new String[]{language, wallpaper, typography, colors, resetWallpaper, backupExport, backupImport, avatars, outlines, outlineWidth, homeIcon, quickReplies, notifications, geminiSettings, gestures, translationReceive, translationSend, darkModeLabel}, 
            new Runnable[]{new ActionRunnable(this, 23), new ActivityAction(this, 20),
                    new ActivityAction(this, 22), new ActivityAction(this, 24),
                    new ActivityAction(this, 25), new ActivityAction(this, 26), 
                    new ActivityAction(this, 27), new PreferenceToggleTask(this, avatarsOn, 0),
                    new MainActionRunnable(this, 0), new MainActionRunnable(this, 2), 
                    new ActionRunnable(this, 24), new ActionRunnable(this, 25),
                    new ActivityAction(this, 3), new ActivityAction(this, 5), 
                    new ActivityAction(this, 7), new ActivityAction(this, 9), 
                    new ActivityAction(this, 10), new ActivityAction(this, 12)}, 
                    new ActivityAction(this, 18), 0);
    }

    public final void openComposer(final String recipientAddress, final String subject, final String quote, CharSequence quotedText, boolean startsWithReply, boolean isDraft) {
        this.mainHandler.removeCallbacks(this.autoSaveTask);
        this.saveDraft();
        this.draftActive = false;
        this.draftSaved = false;
        this.attachmentUris2.clear();
        String accountKey = this.activeAccountKey;
        boolean hasPreviousDraft = (!recipientAddress.isEmpty() || quotedText.length() > 0) && !accountKey.isEmpty();
        this.composeEnabled = true;
        String title = quotedText.length() > 0 && !startsWithReply ? this.getString(R.string.forward) : (!recipientAddress.isEmpty() ? this.getString(R.string.reply_to) + " " + recipientAddress : this.getString(R.string.new_mail));
        this.attachmentsReady = false;
        this.rebuildMailLayout(title, new MainActionRunnable2(this, recipientAddress, 13), false);
        AutoCompleteTextView recipientInput = new AutoCompleteTextView(this);
        recipientInput.setSingleLine(true);
        recipientInput.setHint(this.getString(R.string.recipient));
        recipientInput.setTextSize(16.0F);
        recipientInput.setTextColor(contrastingTextColor(this.bgColorSelected));
        recipientInput.setHintTextColor(this.secondaryTextColor);
        recipientInput.setPadding(this.dpToPx(15), this.dpToPx(13), this.dpToPx(15), this.dpToPx(13));
        recipientInput.setBackground(this.createRoundedBackground(this.bgColorSelected, 14));
        recipientInput.setInputType(33);
        recipientInput.setThreshold(1);
        this.searchInput = recipientInput;
        ArrayAdapter suggestions = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line);
        recipientInput.setAdapter(suggestions);
        recipientInput.setOnItemClickListener(new AutoCompleteListener(recipientInput));
        recipientInput.setText(recipientAddress);
        this.contentLayout2.addView(recipientInput);
        LinkedHashMap knownAddresses = new LinkedHashMap();
        String historyKey = "recipients_" + this.accountEmail.toLowerCase(Locale.ROOT);

        try {
            JSONArray history = new JSONArray(this.getSharedPreferences("recipient_history", 0).getString(historyKey, "[]"));

            for (int i = 0; i < history.length(); ++i) {
                String address = history.optString(i);
                if (Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                    knownAddresses.put(address.toLowerCase(Locale.ROOT), address);
                }
            }
        } catch (Exception e) {
        }

        for (MailMessage message : (List<MailMessage>) this.messageList) {
            String address = message.address;
            if (address != null && Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                knownAddresses.putIfAbsent(address.toLowerCase(Locale.ROOT), address);
            }
        }

        suggestions.addAll(knownAddresses.values());
        if (this.checkSelfPermission("android.permission.READ_CONTACTS") == 0) {
            int generation = this.loadGeneration;
            new Thread(new SearchErrorTask(this, generation, knownAddresses, suggestions, 0)).start();
        }

        this.addActionButton("Scegli dai contatti", new ActionRunnable(this, 1));
        EditText recipientField = this.createField(this.getString(R.string.subject));
        recipientField.setTextColor(contrastingTextColor(this.bgColorSelected));
        recipientField.setHintTextColor(this.secondaryTextColor);
        recipientField.setBackground(this.createRoundedBackground(this.bgColorSelected, 14));
        recipientField.setText(subject.isEmpty() ? "" : (!startsWithReply && !recipientAddress.isEmpty() && !subject.regionMatches(true, 0, "Re:", 0, 3) ? "Re: " + subject : subject));
        this.contentLayout2.addView(recipientField);
        View divider = new View(this);
        divider.setBackgroundColor(contrastingTextColor(this.bgColorSelected));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, this.dpToPx(2));
        dividerParams.setMargins(this.dpToPx(14), this.dpToPx(9), this.dpToPx(14), this.dpToPx(9));
        this.contentLayout2.addView(divider, dividerParams);
        String bodyHint = this.getString(R.string.write_message);
        MarkdownEditText body = new MarkdownEditText(this);
        styleEditText(body, bodyHint, false);
        body.setMinLines(9);
        body.setGravity(48);
        body.setTextColor(contrastingTextColor(this.bgColorSelected));
        body.setHintTextColor(this.secondaryTextColor);
        body.setBackground(this.createRoundedBackground(this.bgColorSelected, 18));
        body.setPadding(this.dpToPx(15), this.dpToPx(15), this.dpToPx(15), this.dpToPx(15));
        body.setIncludeFontPadding(true);
        CharSequence bodyText;
        if (isDraft) {
            bodyText = quotedText;
        } else {
            bodyText = this.appendSignature(quotedText, this.accountEmail);
        }

        body.setText(bodyText);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(-1, -2);
        bodyParams.setMargins(this.dpToPx(4), this.dpToPx(6), this.dpToPx(4), this.dpToPx(6));
        this.contentLayout2.addView(body, bodyParams);
        if (!isDraft) {
            body.setSelection(Math.min(quotedText.length(), body.length()));
        }

        CheckBox readReceiptBox = new CheckBox(this);
        readReceiptBox.setText(R.string.request_read_receipt);
        readReceiptBox.setTextColor(this.textColor);
        this.contentLayout2.addView(readReceiptBox);
        this.addEditorToolbar(this.contentLayout2, body, new CloseDialogListener(this, 2), true);
        this.searchField = recipientInput;
        this.subjectField = recipientField;
        this.bodyField = body;
        this.selectAllBox = readReceiptBox;
        this.detailsKey = this.accountEmail;
        this.detailsLabel = quote;
        this.draftActive = true;
        HighlightState highlight = new HighlightState();
        highlight.index = -1;
        highlight.index = this.findSignatureStart(bodyText, this.detailsKey);
        SearchTextWatcher watcher = new SearchTextWatcher(this, highlight);
        recipientInput.addTextChangedListener(watcher);
        recipientField.addTextChangedListener(watcher);
        body.addTextChangedListener(watcher);
        readReceiptBox.setOnCheckedChangeListener(new DebouncedCheckListener(this));
        if (quotedText.length() > 0 && !startsWithReply) {
            this.contentLayout2.addView(this.createLabel(13, "Gli allegati del messaggio originale vanno aggiunti manualmente.", false));
        }

        String[] sendState = new String[]{null};
        this.replyButton = this.createPrimaryButton(this.getString(R.string.send), new MainMenuClickListener(this, recipientInput, recipientField, body, sendState, quote, readReceiptBox, hasPreviousDraft, accountKey));
        LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(-1, -2);
        sendParams.setMargins(0, this.dpToPx(3), 0, this.dpToPx(3));
        this.replyButton.setVisibility(View.GONE);
        this.contentLayout2.addView(this.replyButton, sendParams);
        Button attachButton = this.createPrimaryButton(f_2.k(this, R.string.attach, new StringBuilder("\ud83d\udcce  ")), new CacheEvictionTask(1));
        attachButton.setAllCaps(false);
        attachButton.setTextColor(this.badgeColor);
        attachButton.setGravity(17);
        attachButton.setPadding(this.dpToPx(14), this.dpToPx(9), this.dpToPx(14), this.dpToPx(9));
        attachButton.setBackground(this.createRoundedBackground(this.buttonColor3, 18));
        attachButton.setFocusable(true);
        attachButton.setClickable(true);
        attachButton.setOnClickListener(new MainMenuClickListener(this, 0));
        LinearLayout.LayoutParams attachParams = new LinearLayout.LayoutParams(-2, -2);
        attachParams.setMargins(this.dpToPx(4), this.dpToPx(3), this.dpToPx(4), this.dpToPx(3));
        this.contentLayout2.addView(attachButton, attachParams);
        this.actionBarLayout2 = new LinearLayout(this);
        this.actionBarLayout2.setOrientation(1);
        this.contentLayout2.addView(this.actionBarLayout2);
        String scheduleLabel = f_2.k(this, R.string.tool_schedule, new StringBuilder("\u23f0 "));
        this.addActionButton(scheduleLabel, new FolderMoveTask(this, highlight, recipientInput, body, 1));
        this.addActionButton(f_2.k(this, R.string.tool_pending, new StringBuilder("\ud83d\udccb ")), new ActionRunnable(this, 2));
        String translateLabel = f_2.k(this, R.string.translation_for_send, new StringBuilder("\ud83c\udf10 "));
        this.addActionButton(translateLabel, new DraftTask(this, body, highlight));
        String translationPreference = this.describeTranslationPreference(true);
        this.addActionButton(translationPreference, new CloseDialogListener(this, 18));
        String restoreLabel = this.getString(R.string.translation_restore_draft);
        this.addActionButton(restoreLabel, new DraftTask(this, highlight, body));
        TextView previewLabel = this.createLabel(12, this.getString(R.string.translation_send_preview), false);
        this.contentLayout2.addView(previewLabel);
        String cancelLabel = this.getString(R.string.cancel);
        this.addActionButton(cancelLabel, new ActionRunnable(this, 0));
    }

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
            if(loadActiveAccount()) loadLocalMailbox();
        }
        else if(isMultiFolder()) fetchMultiInbox(true);
        else startMailboxSync(true);
    }

    public final void prepareTranslationEngine() {
        if (translationPreparing) return;
        Dialog dialog = this.activeDialog2;
        if (dialog == null || !dialog.isShowing()) return;
        translationPreparing = true;
        int requestId = ++this.translationRequestId;
        Button actionButton = this.actionButton;
        if (actionButton != null) actionButton.setVisibility(View.GONE);
        ProgressBar loadingBar = this.loadingBar;
        if (loadingBar != null) loadingBar.setVisibility(View.VISIBLE);
        TextView titleView = this.titleView;
        if (titleView != null) titleView.setText(R.string.translation_engine_preparing);
        EnginePreparedCallback callback = new EnginePreparedCallback(this, requestId);
        DownloadState state = new DownloadState();
        Context context = getApplicationContext();
        TranslationEngine.EXECUTOR.execute(new l_2(context, callback,state, 17));
        this.downloadState = state;
    }

    public final CharSequence appendSignature(CharSequence text, String accountKey) {
        JSONObject signature = this.accountStore.loadSignature(accountKey);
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
        button.setTextColor(contrastingTextColor(themeButton));
        button.setBackground(createRoundedBackground(themeButton, 16));
        button.setElevation(dpToPx(1));
        button.setAllCaps(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, dpToPx(4), 0, dpToPx(4));
        this.contentLayout2.addView(button, params);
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

        outlineEnabled = preferences.getBoolean("outlines_enabled", false);
        outlineWidth = Math.max(1, Math.min(6, preferences.getInt("outline_width_dp", 2)));
        hasStroke = outlineEnabled;
        strokeWidth = strokeWidthDp = outlineWidth;
        strokeColor = outlineColor;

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
        boldText = preferences.getBoolean("text_bold", false);
        italicText = preferences.getBoolean("text_italic", false);

        // The screen code reads these palette slots under other names (merge.md G14, decisions-palette.md)
        backgroundColor = themeHeader;
        highlightColor = fieldColor = rowColor = themeBackground;
        rowAltColor = buttonColor3 = hintColor = themeSurface;
        dialogBackgroundColor = themeMenuBackground;
        surfaceColor = themeMenuBlend;
        mutedColor = themeMenuHint;
        dialogColor = accentColor2 = busyCount = cardColor;
        bgColorSelected = sentColor;
        bgColorNormal = receivedColor;
        selectedStrokeColor = selectionColor;
        selectedStrokeColor2 = accentColor7 = focusStrokeColor = themeUnread;
        errorColor = themeOutline;
        accentColor4 = brandColor = iconColor = themeAccent;
        badgeColor = helpButtonColor = accentColor5 = accent = accentColor = themeAccentLight;
        buttonColor2 = themeFolder;
        backToTopColor = themeButton;
        linkColor = accentColor3 = themeLink;
        primaryTextColor = primaryColor = darkColor = ink = dialogTextColor = themeText;
        titleTextColor = fieldTextColor = lineHeight = themeText;
        secondaryTextColor = themeSecondaryText;
    }

    public final void refreshChat(View refreshButton) {
        String chatId = currentStatusText;
        if (chatId.isEmpty()) return;
        if (chatId.equals(pendingFolder)) return;

        String email = accountEmail;
        String password = accountName;
        String provider = activeAccountKey;
        String mailboxId = getCurrentMailboxKey();

        String baseCacheKey = MailAppUtils.cacheKey(provider, mailboxId);
        String accountKey = buildNormalizedKey(email, provider);

        long requestId = lastRefreshTime + 1;
        lastRefreshTime = requestId;
        pendingFolder = chatId;
        long sessionId = foregroundSeq;

        if (refreshButton != null) refreshButton.setEnabled(false);
        startRotation(refreshButton);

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
        this.loadingDialog = loadingDialog;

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
        if (!this.attachmentsReady) renderMailboxList();
        String unifiedInbox = this.multiInboxKey;
        String ownTag = multiToFolderName(unifiedInbox);
        String rawName = toFolderName(this.multiInboxKey);
        ArrayList accountIds = new ArrayList<>(this.accountStore.listUnifiedAccounts());

        String cacheKey = f_2.o(unifiedInbox, "\n").append(TextUtils.join("\n", accountIds)).toString();

        if (!tryAcquireSync(cacheKey, forceRefresh)) return;

        AtomicBoolean existingFlag;
        if (forceRefresh) {
            synchronized (this.bodyCache) {
                existingFlag = (AtomicBoolean) ((HashMap) this.bodyCache.valuesByKey).get(cacheKey);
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
            renderMailboxList();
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
                player.playing = true;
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
                keySet.add(buildCacheKey((String) entry.getKey(), (MailMessage) message));
            }
        }
        if (keySet.isEmpty()) return;

        this.messageList.removeIf(new SetMatchFilter(this, keySet, 2));
        this.pendingItems.removeIf(new SetMembershipFilter(this, keySet, 7));
        this.messageAccounts.entrySet().removeIf(new SetMembershipFilter(this, keySet, 8));
        this.selectedMessages.removeIf(new SetMatchFilter(this, keySet, 3));
        this.expandedKeys.removeIf(new SetMatchFilter(this, keySet, 4));

        if (this.attachmentsReady) {
            if (isMultiFolder()) {
                reloadFolderMessages();
                fetchMultiInbox(false);
            } else if (items.keySet().stream().anyMatch(new MailFilter(this, 0))) {
                refreshList();
                startMailboxSync(false);
            }
        } else if (!this.activeAccountKey.isEmpty()) {
            ArrayList remaining = new ArrayList<>(this.pendingMessages);
            if (remaining.removeIf(new SetMatchFilter(this, keySet, 5))) {
                if (remaining.isEmpty()) {
                    if (this.multiAccountMode) reloadFolderMessages();
                    else renderMailboxList();
                } else renderList(remaining);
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

    public final void showLocalDrafts() {
        ArrayList accounts;
        if (!isMultiFolder() && !multiAccountMode) {
            accounts = accountStore.listAccountAddresses();
        } else {
            accounts = accountStore.listUnifiedAccounts();
        }
        ArrayList draftAccounts = new ArrayList<>();
        ArrayList drafts = new ArrayList<>();
        int size = accounts.size();
        int index = 0;
        while (index < size) {
            Object item = accounts.get(index);
            index++;
            String account = (String) item;
            JSONObject draft = accountStore.loadDraft(account);
            if (draft != null) {
                draftAccounts.add(account);
                drafts.add(draft);
            }
        }
        boolean empty = draftAccounts.isEmpty();
        HashSet selected = expandedIds;
        if (empty) {
            isOfflineLoaded = false;
            selected.clear();
        }
        selected.retainAll(draftAccounts);
        rebuildMailLayout(getString(com.rallavia.gurumail.R.string.tool_local_draft), new ActionRunnable(this, 19), false);
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(16);
        if (!draftAccounts.isEmpty()) {
            TextView view = createLabel(22, isOfflineLoaded ? "\u2611" : "\u2705", true);
            view.setGravity(17);
            view.setContentDescription(getString(com.rallavia.gurumail.R.string.select_all));
            view.setOnClickListener(new MainMenuClickListener(this, 1));
            layout.addView(view, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));
        }
        ArrayList accountsWithoutDraft = new ArrayList<>();
        int accountCount = accounts.size();
        int position = 0;
        while (position < accountCount) {
            Object item = accounts.get(position);
            position++;
            String account = (String) item;
            if (accountStore.loadDraft(account) == null) {
                accountsWithoutDraft.add(account);
            }
        }
        if (!accountsWithoutDraft.isEmpty()) {
            TextView view = createLabel(22, "\u2709\ufe0f", true);
            view.setGravity(17);
            view.setContentDescription(getString(com.rallavia.gurumail.R.string.new_mail));
            view.setOnClickListener(new ActionClickListener(this, 0, accountsWithoutDraft));
            layout.addView(view, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));
        }
        if (!draftAccounts.isEmpty() || !accountsWithoutDraft.isEmpty()) {
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(dpToPx(42), dpToPx(42));
            params.setMargins(dpToPx(6), 0, 0, 0);
            layout.addView(createHelpButton(isOfflineLoaded ? com.rallavia.gurumail.R.string.help_local_drafts_selection
                    : com.rallavia.gurumail.R.string.help_local_drafts), params);
        }
        contentLayout2.addView(layout);
        if (draftAccounts.isEmpty()) {
            contentLayout2.addView(createLabel(16, getString(com.rallavia.gurumail.R.string.local_drafts_empty), false));
        }
        if (isOfflineLoaded) {
            contentLayout2.addView(createLabel(14,
                    getString(com.rallavia.gurumail.R.string.local_drafts_selected_count, Integer.valueOf(selected.size())),
                    true));
            LinearLayout toolbar = new LinearLayout(this);
            toolbar.setOrientation(0);
            toolbar.setGravity(17);
            toolbar.setPadding(0, dpToPx(2), 0, dpToPx(2));
            addIconButton(toolbar, "trash", com.rallavia.gurumail.R.string.delete, new ActionRunnable(this, 20));
            addIconButton(toolbar, "close", com.rallavia.gurumail.R.string.cancel, new ActionRunnable(this, 21));
            addHelpButton(toolbar, com.rallavia.gurumail.R.string.help_local_drafts_selection);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.gravity = 1;
            contentLayout2.addView(toolbar, params);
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
                    .append(isOfflineLoaded ? isSelected ? "\u2611 " : "\u25a1 " : "").append(account);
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
            TextView view = createLabel(16, text.append(dateLine).toString(), false);
            view.setPadding(dpToPx(16), dpToPx(15), dpToPx(16), dpToPx(15));
            int nextRowIndex = rowIndex + 1;
            // Alternate row colours
            int rowBackground;
            if (rowIndex % 2 == 0) {
                rowBackground = rowColor;
            } else {
                rowBackground = rowAltColor;
            }
            view.setTextColor(contrastingTextColor(rowBackground));
            view.setBackground(createRoundedBackground(rowBackground, 16));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.setMargins(0, dpToPx(6), 0, dpToPx(6));
            contentLayout2.addView(view, params);
            view.setOnClickListener(new ClickActionListener2(this, isSelected, account, draft));
            view.setOnLongClickListener(new LinkLongClickListener(this, account, 0));
            draftIndex++;
            rowIndex = nextRowIndex;
        }
    }

    public final void releaseMessageKeys(CancelHandle batch) {
        for (Map.Entry entry : (Set<Map.Entry>) ((Map) batch.messagesByAccount).entrySet()) {
            for (MailMessage message : (List<MailMessage>) entry.getValue()) {
                String key = buildCacheKey((String) entry.getKey(), message);
                deletedKeys.remove(key);
            }
        }
    }

    public final void cancelTask(String key) {
        AccountFilter registry = bodyCache;
        boolean cancelled;
        synchronized (registry) {
            AtomicBoolean flag = (AtomicBoolean) ((HashMap) registry.valuesByKey).get(key);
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

    public final void updateTranslationView(ChatViewHolder state) {
        View button = state.subtitleView;
        if (button != null && button.isAttachedToWindow()) {
            state.subtitleView.setEnabled(!state.flag);
            state.subtitleView.setTag(state.name == null ? null : Boolean.TRUE);
            state.subtitleView.setText(state.flag ? com.rallavia.gurumail.R.string.translation_working
                    : state.name == null ? com.rallavia.gurumail.R.string.translate_email
                    : com.rallavia.gurumail.R.string.translation_original);
            String translation = state.name;
            if (translation != null) {
                state.titleView.setText(buildStyledBody(translation, null));
                styleBodyText(state.titleView);
                applyLinkStyle(state.titleView);
            }
        }
    }

    public final void contactSupport() {
        try {
            startActivity(Intent.createChooser(new Intent("android.intent.action.SENDTO",
                    Uri.parse("mailto:support@mailapp.example")),
                    getString(com.rallavia.gurumail.R.string.choose_email_app)));
        } catch (ActivityNotFoundException e) {
            new ActivityAlertBuilder(this, this).setMessage("support@mailapp.example").setPositiveButton("OK", null).show();
        }
    }

    public final void showLoginScreen() {
        detailOpen = false;
        rebuildMailLayout("GuruMail", multiAccount ? new ActionRunnable(this, 27)
                : accountStore.listAccountAddresses().isEmpty() ? null : new ActionRunnable(this, 28), false);
        contentLayout2.addView(createLabel(19, getString(com.rallavia.gurumail.R.string.welcome), true));
        contentLayout2.addView(createLabel(14, getString(com.rallavia.gurumail.R.string.supported_accounts), false));
        EditText emailInput = createField(getString(com.rallavia.gurumail.R.string.email_address));
        emailInput.setInputType(33);
        emailInput.setText(multiAccount ? "" : accountEmail);
        contentLayout2.addView(emailInput);
        EditText passwordInput = addPasswordField(getString(com.rallavia.gurumail.R.string.password), contentLayout2);
        String[] credentials = accountStore.savedCredentials("quick");
        if (credentials != null && credentials.length == 2) {
            emailInput.setText(credentials[0]);
            passwordInput.setText(credentials[1]);
        }
        loginFields = new EditText[]{emailInput, passwordInput};
        credentialKey = "quick";
        addButton(getString(com.rallavia.gurumail.R.string.open_mail), new l_2(this, emailInput, passwordInput, 6));
        addButton(getString(com.rallavia.gurumail.R.string.manual_setup), new ActionRunnable(this, 29));
        addButton("Ripristina backup (account e impostazioni)", new ActivityAction(this, 0));
        if (!accountStore.listAccountAddresses().isEmpty()) {
            addButton(getString(com.rallavia.gurumail.R.string.saved_account), new ActionRunnable(this, 28));
        }
        addButton(getString(com.rallavia.gurumail.R.string.login_help), new ActivityAction(this, 1));
        addButton(getString(com.rallavia.gurumail.R.string.contact_support) + " \u00b7 support@mailapp.example",
                new ActivityAction(this, 2));
    }

    public final void refreshWebViews(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            webView.post(new WebViewRefreshRunnable(this, webView, 1));
            webView.postDelayed(new WebViewRefreshRunnable(this, webView, 2), 180L);
            webView.postDelayed(new WebViewRefreshRunnable(this, webView, 3), 500L);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                refreshWebViews(group.getChildAt(i));
            }
        }
    }

    public final void applyTypeface(TextView view, boolean bold) {
        int style = (!bold && !boldText ? 0 : 1) | (italicText ? 2 : 0);
        view.setTypeface(Typeface.create(fontFamily, style));
    }

    public final int computeDialogWidth() {
        return dpToPx(Math.min(360, Math.max(240, getResources().getConfiguration().screenWidthDp * 3 / 10)));
    }

    public final void pushFolderHistory() {
        String account;
        if (isMultiFolder()) {
            account = unifiedAccount;
        } else {
            account = accountEmail;
        }
        if (account.isEmpty()) {
            return;
        }
        ArrayDeque history = navigationStack;
        if (history.size() >= 32) {
            history.removeFirst();
        }
        history.addLast(new NavigationEntry(account, currentFolder2));
    }

    public final void stopSpinner() {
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
        String key = buildCacheKey(account, message);
        boolean flagged = !currentlyFlagged;
        message.unread = flagged;
        for (MailMessage other : (List<MailMessage>) pendingMessages) {
            if (key.equals(buildCacheKey(account, other))) {
                other.unread = flagged;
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
            if (account.equalsIgnoreCase(entry.accountName) && key.equals(buildCacheKey(account, entry.message))) {
                entry.message.unread = flagged;
            }
        }
        List list = messageList;
        int listSize = list.size();
        while (index < listSize) {
            Object item = list.get(index);
            index++;
            MailMessage other = (MailMessage) item;
            if (key.equals(buildCacheKey(account, other))) {
                other.unread = flagged;
            }
        }
        List results = searchResults;
        if (results != null) {
            for (MailMessage other : (List<MailMessage>) results) {
                if (key.equals(buildCacheKey(account, other))) {
                    other.unread = flagged;
                }
            }
        }
        Iterator iterator = folderCache.values().iterator();
        while (iterator.hasNext()) {
            for (MailMessage other : (List<MailMessage>) iterator.next()) {
                if (key.equals(buildCacheKey(account, other))) {
                    other.unread = flagged;
                }
            }
        }
        Iterator unifiedIterator = unifiedFolderCache.values().iterator();
        while (unifiedIterator.hasNext()) {
            for (MailMessage other : (List<MailMessage>) unifiedIterator.next()) {
                if (key.equals(buildCacheKey(account, other))) {
                    other.unread = flagged;
                }
            }
        }
    }

    public final void showRuleFolderMenu(String account) {
        ArrayList folders = SortingRules.loadFolders(accountStore, account);
        if (folders.isEmpty()) {
            showFolderDeletion(account);
            return;
        }
        CharSequence[] labels = new CharSequence[folders.size()];
        Runnable[] actions = new Runnable[folders.size()];
        for (int i = 0; i < folders.size(); i++) {
            String folder = (String) folders.get(i);
            labels[i] = f_2.A("\ud83d\uddd1 ", folder);
            actions[i] = new MailOperationRunnable(this, account, folder, 6);
        }
        showOptionsDialog(com.rallavia.gurumail.R.string.routing_delete_folder, labels, actions, new MainActionRunnable2(this, account, 12), 0);
    }

    public final void styleDialog(AlertDialog dialog) {
        int[] buttonIds = {-1, -2, -3};
        for (int i = 0; i < 3; i++) {
            Button button = dialog.getButton(buttonIds[i]);
            if (button != null) {
                styleToolbarButton(button);
            }
        }
        styleDialogWindow(dialog, dialogColor, 20);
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
            applyTypeface(view, true);
        }
        int[] textButtonIds = {-2, -1, -3};
        for (int i = 0; i < 3; i++) {
            TextView button = dialog.getButton(textButtonIds[i]);
            if (button != null) {
                button.setTextColor(accentColor);
                button.setAllCaps(false);
                applyTypeface(button, false);
            }
        }
    }

    public final void loadWallpaper() {
        SharedPreferences sharedPreferences = getSharedPreferences("appearance", 0);
        String uri = sharedPreferences.getString("wallpaper", null);
        alphaValue = clamp01(sharedPreferences.getFloat("wallpaper_focus_x", 0.5F));
        focusY = clamp01(sharedPreferences.getFloat("wallpaper_focus_y", 0.5F));
        textScale = clampScale(sharedPreferences.getFloat("wallpaper_zoom", 1.0F));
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
                top.setBackground(createGradientBackground());
            }
            View header = headerPanel;
            if (header != null) {
                header.setBackground(createGradientBackground());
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
                Bitmap bitmap = decodeScaledBitmap(Uri.parse(uri));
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

    public final void renderList(List pendingMessages) {
        this.attachmentsReady = false;
        this.pendingMessages = pendingMessages;
        if (this.filterActive) {
            this.attachmentUris.removeIf(new MailFilter(this, 1));
        } else if (this.fallbackKey.equalsIgnoreCase(this.accountEmail) && this.renderedFolder.equals(this.currentFolder2)) {
            this.attachmentUris = new ArrayList<>(this.messageList);
        }

        String accountKey = (
                this.accountEmail.toLowerCase(Locale.ROOT) + "|"
                        + this.activeAccountKey.toLowerCase(Locale.ROOT) + "|"
                        + MailAppUtils.normalizeFolder(getCurrentMailboxKey())
        );
        if (!accountKey.equals(this.currentStatusText)) {
            String accountLower = this.accountEmail.toLowerCase(Locale.ROOT);
            GenerationGuard counter = (GenerationGuard) AttachmentWriter.foregroundCounters.computeIfAbsent(accountLower, new ObjectFactory(0));
            long nextSeq;
            // Move the open foreground store session over to the next generation
            synchronized (counter) {
                long previousSeq = counter.counter.get();
                nextSeq = counter.counter.incrementAndGet();
                String previousKey = accountLower + "\nforeground:" + previousSeq;
                String nextKey = accountLower + "\nforeground:" + nextSeq;
                ConcurrentHashMap sessionLocks = AttachmentWriter.sessionLocks;
                SessionLock lock = (SessionLock) sessionLocks.get(previousKey);
                if (lock != null && lock.tryLock()) {
                    try {
                        ConcurrentHashMap sessions = AttachmentWriter.foregroundSessions;
                        StoreSession session = (StoreSession) sessions.remove(previousKey);
                        if (session != null) {
                            sessions.put(nextKey, session);
                        }
                        sessionLocks.remove(previousKey, lock);
                    } finally {
                        lock.unlock();
                    }
                }
            }
            this.foregroundSeq = nextSeq;
            if (!this.pendingFolder.isEmpty() && !accountKey.equals(this.pendingFolder)) {
                this.pendingFolder = "";
                this.lastRefreshTime++;
                stopSpinner();
            }
        }
        this.currentStatusText = accountKey;
        String filterKey = this.currentStatusText;
        long capturedSeq = this.foregroundSeq;
        rebuildMailLayout(this.activeAccountKey, new CloseDialogListener(this, 14), true);
        updateContentPadding();
        int capturedGeneration = this.loadGeneration;
        Drawable mlvBg = this.messageListView.getBackground();
        ViewParent mlvParent = messageListView.getParent();
        if (mlvParent instanceof ViewGroup) {
            ((ViewGroup) mlvParent).removeView(messageListView);
        }
        LinearLayout bgWrapper = new LinearLayout(this);
        bgWrapper.setOrientation(LinearLayout.VERTICAL);
        bgWrapper.setBackground(mlvBg);
        this.messageListView.setBackgroundColor(0);
        contentLayout.addView(bgWrapper, new LinearLayout.LayoutParams(-1, 0, 1f));
        // Pinch zoom of the conversation, kept as appearance -> chat_zoom (read by createMessageWebView)
        SharedPreferences zoomPrefs = getSharedPreferences("appearance", MODE_PRIVATE);
        float[] chatZoom = {zoomPrefs.getFloat("chat_zoom", 1.0f)};
        this.messageListView.setOnTouchListener(new TouchHandler(new ScaleGestureDetector(this, new ChatZoomListener(this, chatZoom, this.messageListView, zoomPrefs)), 0));
        LinearLayout topActionBar = new LinearLayout(this);
        topActionBar.setGravity(17);
        topActionBar.setPadding(dpToPx(6), dpToPx(3), dpToPx(6), dpToPx(3));
        final View[] refreshButtonHolder = new View[]{null};
        ImageButton refreshButton = createRefreshButton(new RefreshAction(this, 21, refreshButtonHolder));
        refreshButtonHolder[0] = refreshButton;
        this.refreshButton = refreshButton;
        if (!this.pendingFolder.isEmpty() && this.currentStatusText.equals(this.pendingFolder)) {
            refreshButton.setEnabled(false);
        }
        LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(dpToPx(46), dpToPx(46));
        refreshParams.setMargins(dpToPx(2), 0, dpToPx(2), 0);
        topActionBar.addView(refreshButton, refreshParams);

        FrameLayout composeButton = createIconButton2("compose", getString(com.rallavia.gurumail.R.string.new_mail), new CloseDialogListener(this, 15));
        LinearLayout.LayoutParams composeParams = new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48));
        composeParams.setMargins(dpToPx(2), 0, dpToPx(2), 0);
        topActionBar.addView(composeButton, composeParams);

        FrameLayout selectButton = createIconButton2("select", "Seleziona email", new ListRefreshTask(this, pendingMessages, 4));
        LinearLayout.LayoutParams selectParams = new LinearLayout.LayoutParams(dpToPx(42), dpToPx(48));
        selectParams.setMargins(dpToPx(2), 0, dpToPx(2), 0);
        topActionBar.addView(selectButton, selectParams);

        FrameLayout searchButton = createIconButton2("search", getString(com.rallavia.gurumail.R.string.search_sender), new CloseDialogListener(this, 16));
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48));
        searchParams.setMargins(dpToPx(2), 0, dpToPx(2), 0);
        topActionBar.addView(searchButton, searchParams);

        FrameLayout cleanToggleButton = createIconButton2(
                "chat",
                getString(isCleanView ? com.rallavia.gurumail.R.string.full_conversation : com.rallavia.gurumail.R.string.clean_conversation),
                new ListRefreshTask(this, pendingMessages, 5)
        );
        LinearLayout.LayoutParams cleanToggleParams = new LinearLayout.LayoutParams(dpToPx(42), dpToPx(48));
        cleanToggleParams.setMargins(dpToPx(1), 0, dpToPx(1), 0);
        topActionBar.addView(cleanToggleButton, cleanToggleParams);

        FrameLayout geminiSummaryButton = createIconButton2("gemini", getString(com.rallavia.gurumail.R.string.gemini_summary), new ListRefreshTask(this, pendingMessages, 6));
        LinearLayout.LayoutParams geminiParams = new LinearLayout.LayoutParams(dpToPx(42), dpToPx(48));
        geminiParams.setMargins(dpToPx(2), 0, dpToPx(2), 0);
        topActionBar.addView(geminiSummaryButton, geminiParams);
        LinearLayout.LayoutParams toolbarHelpParams = new LinearLayout.LayoutParams(dpToPx(38), dpToPx(42));
        toolbarHelpParams.setMargins(dpToPx(2), 0, dpToPx(2), 0);
        topActionBar.addView(createHelpButton(selectionMode2 ? com.rallavia.gurumail.R.string.help_chat_selection : com.rallavia.gurumail.R.string.help_chat), toolbarHelpParams);
        bgWrapper.addView(topActionBar);
        if (this.selectionMode2) {
            TextView selectedCountText = createLabel(13, getString(com.rallavia.gurumail.R.string.selected_count_hint, this.expandedKeys.size()), true);
            selectedCountText.setPadding(dpToPx(12), dpToPx(3), dpToPx(12), dpToPx(2));
            bgWrapper.addView(selectedCountText);
            LinearLayout selectionActionBar = new LinearLayout(this);
            selectionActionBar.setOrientation(LinearLayout.HORIZONTAL);
            selectionActionBar.setGravity(17);
            ArrayList selectableMessages = this.filterNamedMessages(pendingMessages);
            boolean allSelectedNow = !selectableMessages.isEmpty() && this.expandedKeys.containsAll(selectableMessages);
            this.addIconButton(selectionActionBar, allSelectedNow ? "deselect" : "select", allSelectedNow ? com.rallavia.gurumail.R.string.deselect_all : com.rallavia.gurumail.R.string.select_all, new PostActionTask(this, allSelectedNow, selectableMessages, pendingMessages));
            this.addIconButton(selectionActionBar, "mail", com.rallavia.gurumail.R.string.read, new ListRefreshTask(this, pendingMessages, 0));
            this.addIconButton(selectionActionBar, "unread", com.rallavia.gurumail.R.string.unread, new ListRefreshTask(this, pendingMessages, 1));
            this.addIconButton(selectionActionBar, "trash", com.rallavia.gurumail.R.string.delete, new ActionRunnable(this, pendingMessages));
            this.addIconButton(selectionActionBar, "close", com.rallavia.gurumail.R.string.selection_exit, new ListRefreshTask(this, pendingMessages, 2));
            this.addHelpButton(selectionActionBar, com.rallavia.gurumail.R.string.help_chat_selection);
            bgWrapper.addView(selectionActionBar);
        }

        bgWrapper.addView(messageListView, new LinearLayout.LayoutParams(-1, 0, 1f));
        this.messageListView.post(new CloseDialogListener(this, 17));
        ArrayList sortedMessages = new ArrayList<>(pendingMessages);
        sortedMessages.removeIf(new MailFilter(this, 2));
        sortedMessages.sort(new SortComparator(this, 1));
        if (sortedMessages.isEmpty()) {
            if (this.multiAccountMode) {
                reloadFolderMessages();
            } else {
                renderMailboxList();
            }
            return;
        }
        int firstUnreadIndex = -1;
        MailMessage firstUnread = null;
        for (int u = 0; u < sortedMessages.size(); u++) {
            MailMessage s = (MailMessage) sortedMessages.get(u);
            if (s.unread) {
                firstUnread = s;
                firstUnreadIndex = u;
                break;
            }
        }
        if (this.isCleanView && !sortedMessages.isEmpty()) {
            firstUnread = (MailMessage) sortedMessages.get(sortedMessages.size() - 1);
        } else if (firstUnread == null && !sortedMessages.isEmpty()) {
            firstUnread = (MailMessage) sortedMessages.get(0);
        }
        if (firstUnreadIndex >= this.hiddenVisibility) {
            this.hiddenVisibility = firstUnreadIndex + 1;
        }

        ArrayList visibleMessages;
        if (this.isCleanView) {
            visibleMessages = new ArrayList<>(sortedMessages);
        } else {
            visibleMessages = new ArrayList<>(sortedMessages.subList(0, Math.min(this.hiddenVisibility, sortedMessages.size())));
        }
        ArrayList unreadVisible = new ArrayList<>();
        for (Object item : visibleMessages) {
            MailMessage v = (MailMessage) item;
            if (v.unread && !this.collapsedIds.contains(buildCacheKey(this.accountEmail, v))) {
                unreadVisible.add(v);
            }
        }
        String sessionAccount = this.accountEmail;
        String sessionLabel = this.accountName;
        SearchErrorTask emailSession = new SearchErrorTask(this, capturedGeneration, sessionAccount, unreadVisible, 6);
        emailSession.run();
        IdentityHashMap contentViews = new IdentityHashMap<>();
        IdentityHashMap attachmentViews = new IdentityHashMap<>();
        IdentityHashMap htmlViews = new IdentityHashMap<>();
        IdentityHashMap buttonViews = new IdentityHashMap<>();
        // The first incoming message, or the last one in the clean view
        MailMessage lastIncomingForReply = null;
        for (Object item : sortedMessages) {
            MailMessage rm = (MailMessage) item;
            if (!rm.outgoing) {
                lastIncomingForReply = rm;
                if (!this.isCleanView) {
                    break;
                }
            }
        }
        if (lastIncomingForReply == null) {
            lastIncomingForReply = (MailMessage) sortedMessages.get(0);
        }
        LinearLayout replyLastButton = new LinearLayout(this);
        replyLastButton.setOrientation(LinearLayout.HORIZONTAL);
        replyLastButton.setGravity(17);
        replyLastButton.setMinimumHeight(this.dpToPx(48));
        GradientDrawable replyLastBg = this.createRoundedBackground(this.backToTopColor, 14);
        if (this.hasStroke) {
            replyLastBg.setStroke(this.dpToPx(this.strokeWidth), this.strokeColor);
        }
        replyLastButton.setBackground(replyLastBg);
        replyLastButton.setElevation(this.dpToPx(1));
        replyLastButton.setFocusable(true);
        replyLastButton.setClickable(true);
        replyLastButton.setContentDescription("Rispondi all'ultimo messaggio ricevuto");
        IconView replyLastIcon = new IconView(this, "reply", this.contrastingTextColor(this.backToTopColor));
        LinearLayout.LayoutParams replyLastIconParams = new LinearLayout.LayoutParams(this.dpToPx(20), this.dpToPx(20));
        replyLastIconParams.setMarginEnd(this.dpToPx(8));
        replyLastButton.addView(replyLastIcon, replyLastIconParams);
        TextView replyLastText = this.createLabel(15, this.getString(com.rallavia.gurumail.R.string.reply), true);
        replyLastText.setTextColor(this.contrastingTextColor(this.backToTopColor));
        replyLastText.setGravity(17);
        replyLastText.setIncludeFontPadding(false);
        replyLastButton.addView(replyLastText, new LinearLayout.LayoutParams(-2, -2));
        replyLastButton.setOnClickListener(new ViewClickListener2(this, sessionAccount, lastIncomingForReply, 7));
        if (this.isCleanView && !sortedMessages.isEmpty()) {
            MailMessage cleanSubjectMessage = (MailMessage) sortedMessages.get(sortedMessages.size() - 1);
            TextView cleanSubject = this.createLabel(13, this.getString(com.rallavia.gurumail.R.string.clean_thread_subject, cleanSubjectMessage.subject == null ? "" : cleanSubjectMessage.subject), true);
            cleanSubject.setTextColor(this.contrastingTextColor(this.highlightColor));
            cleanSubject.setPadding(this.dpToPx(14), this.dpToPx(8), this.dpToPx(14), this.dpToPx(8));
            cleanSubject.setBackground(this.createRoundedBackground(this.highlightColor, 14));
            this.contentLayout2.addView(cleanSubject);
        }
        for (Object item : visibleMessages) {
            MailMessage message = (MailMessage) item;
            LinearLayout bubble = f_2.g(this, 1);
            bubble.setTag(buildMessageKey(message));
            int messageBubbleColor = message.outgoing ? this.bgColorSelected : this.bgColorNormal;
            GradientDrawable bubbleBg = this.createRoundedBackground(messageBubbleColor, 20);
            if (this.expandedKeys.contains(message)) {
                bubbleBg.setStroke(this.dpToPx(this.strokeWidth), this.selectedStrokeColor);
            }
            bubble.setBackground(bubbleBg);
            bubble.setPadding(this.dpToPx(14), this.dpToPx(10), this.dpToPx(14), this.dpToPx(10));
            String senderText = this.isCleanView ? (message.outgoing ? this.accountEmail : message.address) : (message.outgoing ? this.getString(com.rallavia.gurumail.R.string.to_recipient, message.address) : message.address);
            TextView senderLabel = this.createLabel(13, f_2.n(new StringBuilder(), message.flagged ? "★ " : "", senderText), true);
            senderLabel.setTextColor(this.contrastingTextColor(messageBubbleColor));
            senderLabel.setPadding(0, 0, this.dpToPx(4), 0);
            senderLabel.setSingleLine(true);
            senderLabel.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout senderRow = new LinearLayout(this);
            senderRow.setGravity(16);
            senderRow.setMinimumHeight(this.dpToPx(38));
            if (selectionMode2) {
                boolean selected = this.expandedKeys.contains(message);
                CheckCircleView checkbox = new CheckCircleView(this, this, selected);
                checkbox.setContentDescription(this.getString(selected ? com.rallavia.gurumail.R.string.deselect_email : com.rallavia.gurumail.R.string.select_email));
                checkbox.setFocusable(true);
                checkbox.setClickable(true);
                checkbox.setImportantForAccessibility(1);
                checkbox.setEnabled(message.uid > 0 && message.folder != null && !message.folder.isEmpty());
                checkbox.setOnClickListener(new MessageRowClickListener(this, message, pendingMessages, 1));
                senderRow.addView(checkbox, new LinearLayout.LayoutParams(this.dpToPx(40), this.dpToPx(44)));
            }
            senderRow.addView(senderLabel, new LinearLayout.LayoutParams(0, -2, 1f));
            TextView dateLabel = this.createLabel(11, this.formatDate(message.date), false);
            int dateColor = this.blendColors(this.textColor, messageBubbleColor, 0.28f);
            dateLabel.setTextColor(this.findReadableColor(dateColor, messageBubbleColor, 3.0));
            dateLabel.setPadding(this.dpToPx(4), 0, this.dpToPx(2), 0);
            dateLabel.setGravity(16);
            senderRow.addView(dateLabel, new LinearLayout.LayoutParams(-2, this.dpToPx(38)));
            ImageView attachmentIcon = new ImageView(this);
            attachmentIcon.setImageResource(com.rallavia.gurumail.R.drawable.ic_attachment);
            attachmentIcon.setColorFilter(this.contrastingTextColor(messageBubbleColor));
            attachmentIcon.setPadding(this.dpToPx(4), this.dpToPx(4), this.dpToPx(4), this.dpToPx(4));
            attachmentIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            attachmentIcon.setContentDescription(this.getString(com.rallavia.gurumail.R.string.has_attachments));
            attachmentIcon.setVisibility(!this.isCleanView && !this.attachmentsWithoutSignatures(message).isEmpty() ? View.VISIBLE : View.GONE);
            senderRow.addView(attachmentIcon, new LinearLayout.LayoutParams(this.dpToPx(28), this.dpToPx(28)));
            TextView popButton = this.createLabel(22, "⋮", true);
            popButton.setContentDescription("Opzioni messaggio");
            popButton.setTextColor(this.contrastingTextColor(messageBubbleColor));
            popButton.setGravity(17);
            popButton.setPadding(0, 0, 0, 0);
            popButton.setMinWidth(this.dpToPx(36));
            popButton.setMinHeight(this.dpToPx(38));
            if (this.isCleanView) {
                popButton.setVisibility(8);
            }
            senderRow.addView(popButton, new LinearLayout.LayoutParams(this.dpToPx(36), this.dpToPx(38)));
            TextView cleanSubjectLabel = this.createLabel(14, message.subject == null ? "" : message.subject, true);
            cleanSubjectLabel.setTextColor(this.contrastingTextColor(messageBubbleColor));
            cleanSubjectLabel.setPadding(0, this.dpToPx(1), 0, this.dpToPx(6));
            cleanSubjectLabel.setMaxLines(2);
            cleanSubjectLabel.setEllipsize(TextUtils.TruncateAt.END);
            cleanSubjectLabel.setVisibility(!this.isCleanView && !TextUtils.isEmpty(message.subject) ? View.VISIBLE : View.GONE);
            boolean cleanBodyAvailable = AttachmentWriter.isFullyLoaded(message);
            String originalBodyForClean = message.body == null ? "" : message.body;
            String cleanBody = this.isCleanView && cleanBodyAvailable ? QuoteStripper.stripQuotes(originalBodyForClean, message.html) : "";
            String visibleBody;
            if (this.isCleanView) {
                visibleBody = cleanBodyAvailable ? (!cleanBody.isEmpty() ? cleanBody : this.getString(com.rallavia.gurumail.R.string.clean_body_empty)) : this.getString(com.rallavia.gurumail.R.string.clean_body_loading);
            } else {
                visibleBody = originalBodyForClean.isEmpty() ? "Caricamento messaggio…" : this.stripQuotedText(originalBodyForClean);
            }
            TextView bodyText = this.createLabel(16, visibleBody, false);
            if (!this.isCleanView && !originalBodyForClean.isEmpty()) {
                bodyText.setText(this.buildStyledBody(originalBodyForClean, message));
            }
            if (!this.isCleanView) {
                this.applyLinkStyle(bodyText);
            }
            LinearLayout htmlContainer = new LinearLayout(this);
            htmlContainer.setOrientation(LinearLayout.VERTICAL);
            htmlContainer.setTag("mail_html");
            TextView textModeButton = this.createLabel(12, "Mostra testo", true);
            textModeButton.setTextColor(this.accentColor);
            TextView activeBodyText = bodyText;
            textModeButton.setOnClickListener(new ClickActionListener(this, activeBodyText, textModeButton, htmlContainer, message));
            htmlViews.put(message, htmlContainer);
            buttonViews.put(message, textModeButton);
            if (!this.isCleanView) {
                this.setupImageToggle(activeBodyText, htmlContainer, textModeButton, message);
            } else {
                htmlContainer.setVisibility(View.GONE);
                textModeButton.setVisibility(View.GONE);
            }
            LinearLayout attachmentContainer = new LinearLayout(this);
            attachmentContainer.setOrientation(LinearLayout.VERTICAL);
            attachmentViews.put(message, attachmentContainer);
            attachmentContainer.setTag(attachmentIcon);
            if (!this.isCleanView) {
                this.renderAttachments(attachmentContainer, message);
            }
            contentViews.put(message, activeBodyText);
            MailLoadTask loadClickListener = new MailLoadTask(
                    capturedGeneration, capturedSeq, attachmentContainer, htmlContainer, activeBodyText,
                    textModeButton, this, sessionAccount, sessionLabel, filterKey,
                    message, emailSession
            );
            activeBodyText.setOnClickListener(loadClickListener);
            bubble.addView(senderRow, new LinearLayout.LayoutParams(-1, -2));
            bubble.addView(cleanSubjectLabel, new LinearLayout.LayoutParams(-1, -2));
            bubble.addView(activeBodyText);
            if (!this.isCleanView) {
                bubble.addView(htmlContainer);
                bubble.addView(textModeButton);
                bubble.addView(attachmentContainer);
            }
            TextView translateButton = null;
            if (this.isCleanView) {
                if (cleanBodyAvailable && !cleanBody.trim().isEmpty()) {
                    this.translateInto(message, cleanBody, this.moveTarget, activeBodyText, capturedGeneration);
                }
            } else {
                if (!message.outgoing) {
                    TextView detectingLabel = this.createLabel(12, this.getString(com.rallavia.gurumail.R.string.translation_detecting), false);
                    detectingLabel.setTextColor(this.textColor);
                    activeBodyText.setTag(detectingLabel);
                    bubble.addView(detectingLabel);
                    if (!originalBodyForClean.isEmpty()) {
                        detectingLabel.post(new SearchErrorTask(this, message, detectingLabel, capturedGeneration));
                    }
                    translateButton = this.createLabel(12, this.getString(com.rallavia.gurumail.R.string.translate_email), true);
                    translateButton.setTextColor(this.accentColor);
                    translateButton.setOnClickListener(new TranslateToggleListener2(capturedGeneration, translateButton, activeBodyText, this, message));
                    bubble.addView(translateButton);
                    ChatViewHolder translationState = this.resolveAccountState(message);
                    translationState.titleView = activeBodyText;
                    translationState.subtitleView = translateButton;
                    this.activeViews.add(translationState);
                    if (translationState.name != null) {
                        activeBodyText.setText(this.stripQuotedText(translationState.name));
                        this.applyLinkStyle(activeBodyText);
                        this.showImagesLink(activeBodyText);
                    }
                    translateButton.setTag(translationState.name == null ? null : Boolean.TRUE);
                    translateButton.setEnabled(!translationState.flag);
                    translateButton.setText(
                            translationState.flag ? com.rallavia.gurumail.R.string.translation_working
                                    : (translationState.name == null ? com.rallavia.gurumail.R.string.translate_email
                                    : com.rallavia.gurumail.R.string.translation_original));
                }
            }
            if (!this.isCleanView) {
                MailPopupClickListener popupListener = new MailPopupClickListener(this, popButton, message, activeBodyText, translateButton, attachmentContainer, capturedGeneration);
                popButton.setOnClickListener(popupListener);
            }
            int availableWidth = contentLayout2.getWidth();
            if (availableWidth <= 0) {
                availableWidth = getResources().getDisplayMetrics().widthPixels - this.dpToPx(32);
            }
            int ab = Math.min((int) (availableWidth * 0.90f), this.dpToPx(460));
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ab, -2);
            messageParams.gravity = message.outgoing ? 8388613 : 8388611;
            messageParams.setMargins(this.dpToPx(4), this.dpToPx(6), this.dpToPx(4), this.dpToPx(6));

            SlidingPanel panel = new SlidingPanel(this);
            panel.addView(bubble, new FrameLayout.LayoutParams(-1, -2));
            View swipeRow = buildSwipeActions(panel, sessionAccount, message, new MailSwipeAction(this, message, 2));
            swipeRow.setTag(buildMessageKey(message));
            panel.onSlideListener = null;

            contentLayout2.addView(swipeRow, messageParams);
        }

        if (visibleMessages.size() < sortedMessages.size()) {
            Button showOlderButton = this.createPrimaryButton(this.getString(com.rallavia.gurumail.R.string.show_older_messages, sortedMessages.size() - visibleMessages.size()), new ListRefreshTask(this, pendingMessages, 3));
            contentLayout2.addView(showOlderButton);
        }
        LinearLayout.LayoutParams replyLastParams = new LinearLayout.LayoutParams(-1, -2);
        replyLastParams.setMargins(this.dpToPx(12), this.dpToPx(6), this.dpToPx(12), this.dpToPx(8));
        bgWrapper.addView(replyLastButton, replyLastParams);
        this.messageListView.post(new CallbackRunnable(this, capturedGeneration, firstUnread, 5));
        ArrayList firstPaintMessages = new ArrayList<>();
        // The message scrolled to first is loaded first
        if (firstUnread != null && visibleMessages.contains(firstUnread)) {
            firstPaintMessages.add(firstUnread);
        }
        // Then the first visible messages (up to 2)
        for (int i = 0; i < Math.min(2, visibleMessages.size()); i++) {
            MailMessage m = (MailMessage) visibleMessages.get(i);
            if (!firstPaintMessages.contains(m)) {
                firstPaintMessages.add(m);
            }
        }

        // Load the message bodies in the background
        new Thread(new MessageBodyLoader(this, filterKey, capturedSeq, sessionAccount, sessionLabel, firstPaintMessages, contentViews, capturedGeneration, attachmentViews, htmlViews, buttonViews, emailSession, visibleMessages)).start();
    }

    public final WebView createMessageWebView(MailMessage item, TextView heightView) {
        String account = accountEmail;
        String accountTheme = accountName;
        String key = account.toLowerCase(Locale.ROOT) + ":" + buildMessageKey(item);
        int bg = item.outgoing ? bgColorSelected : bgColorNormal;
        AtomicBoolean allowRemote = new AtomicBoolean(false);
        WebView webView = new WebView(this);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        float zoom = Math.max(0.85f, Math.min(1.8f,
                getSharedPreferences("appearance", MODE_PRIVATE)
                        .getFloat("chat_zoom", 1.0f)));
        webView.getSettings().setTextZoom(Math.round(zoom * 100f));
        webView.setTag(allowRemote);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.getSettings().setBlockNetworkImage(false);
        webView.setBackgroundColor(bg);
        webView.setOnLongClickListener(new LinkLongClickListener(this, webView, 1));
        webView.setWebViewClient(new MessageWebViewClient(this, allowRemote, key, account, accountTheme, item, bg, heightView));
        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append("<html><head><meta name='viewport' content='width=device-width, initial-scale=1'>")
                .append("<meta http-equiv='Content-Security-Policy' content=\"default-src 'none'; script-src 'none'; img-src https: http: data:; style-src 'unsafe-inline' https:; font-src https: data:\">")
                .append("<style>")
                .append("html{background-color:" + HtmlStyles.toHexColor(bg)
                        + "}html,body{height:auto!important;min-height:0!important;width:auto!important;max-width:100%!important;min-width:0!important;overflow-x:auto!important;box-sizing:border-box!important}body{width:auto!important;margin:8px 8px 0;overflow-wrap:anywhere;word-break:normal}b,strong{font-weight:700!important}i,em{font-style:italic!important}u,ins{text-decoration:underline!important}s,strike,del{text-decoration:line-through!important}body *{box-sizing:border-box!important;max-width:100%!important;min-width:0!important;min-height:0!important;white-space:normal!important;overflow-wrap:anywhere!important}table{width:100%!important;max-width:100%!important;table-layout:auto!important}tbody,tr,td,th,div,p{max-width:100%!important;height:auto!important;overflow-wrap:anywhere!important;word-break:break-word!important}p:empty,div:empty{display:none!important}body>:last-child{margin-bottom:0!important;padding-bottom:0!important}img,svg,iframe,video{max-width:100%!important;height:auto!important}pre,code{white-space:pre-wrap!important;overflow-wrap:anywhere!important}")
                .append("body blockquote,body .gmail_quote,body .yahoo_quoted,body #divRplyFwdMsg,body .moz-cite-prefix,body .protonmail_quote,body .ms-outlook-mobile-reference-message{display:none!important;visibility:hidden!important;height:0!important;max-height:0!important;overflow:hidden!important;margin:0!important;padding:0!important;border:0!important}</style></head><body>");
        String body = item.html;
        Matcher contentMatcher = CidUtils.CID_PATTERN.matcher(body);
        StringBuffer contentBuffer = new StringBuffer();
        while (contentMatcher.find()) {
            String cid = CidUtils.decodeCid(contentMatcher.group().replace("&amp;", "&"));
            String encodedCid;
            try {
                encodedCid = URLEncoder.encode(cid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
            contentMatcher.appendReplacement(contentBuffer, Matcher.quoteReplacement(
                    "https://inline.postino.example/image?id=" + encodedCid));
        }
        contentMatcher.appendTail(contentBuffer);
        String inlinedBody = contentBuffer.toString();
        String styledBody = "";
        if (inlinedBody != null && !inlinedBody.isEmpty()) {
            String bgHex = String.format(Locale.ROOT, "#%06X", Integer.valueOf(0xffffff & bg));
            Matcher styleMatcher = HtmlStyles.styleAttrPattern.matcher(inlinedBody);
            StringBuffer styleBuffer = new StringBuffer();
            while (styleMatcher.find()) {
                String css = styleMatcher.group(3) != null ? styleMatcher.group(3) : styleMatcher.group(5);
                String cssStep1 = HtmlStyles.heightPattern.matcher(css).replaceAll("$1");
                String cssStep2 = HtmlStyles.minHeightPattern.matcher(cssStep1).replaceAll("$1");
                String cleanedCss = HtmlStyles.widthPattern.matcher(cssStep2).replaceAll("$1");
                StringBuilder cssBuilder = new StringBuilder(cleanedCss.length());
                char quote = '\0';
                int segmentStart = 0;
                boolean inComment = false;
                boolean escaped = false;
                int parenDepth = 0;
                // Split at top-level ';', '{' and '}' outside comments, strings and parentheses,
                // rewriting each segment against the background color.
                for (int index = 0; index < cleanedCss.length(); index++) {
                    char ch = cleanedCss.charAt(index);
                    int next = index + 1;
                    char nextCh;
                    if (next < cleanedCss.length()) {
                        nextCh = cleanedCss.charAt(next);
                    } else {
                        nextCh = '\0';
                    }
                    if (inComment) {
                        if (ch == '*' && nextCh == '/') {
                            index = next;
                            inComment = false;
                        }
                    } else if (quote != '\0') {
                        if (escaped) {
                            escaped = false;
                        } else if (ch == '\\') {
                            escaped = true;
                        } else if (ch == quote) {
                            quote = '\0';
                        }
                    } else if (ch == '/' && nextCh == '*') {
                        index = next;
                        inComment = true;
                    } else if (ch != '\'' && ch != '"') {
                        if (ch == '(') {
                            parenDepth++;
                        } else if (ch == ')') {
                            parenDepth = Math.max(0, parenDepth - 1);
                        } else if (parenDepth == 0 && (ch == ';' || ch == '{' || ch == '}')) {
                            cssBuilder.append(HtmlStyles.replaceBackgroundColor(segmentStart, index, cleanedCss, bgHex));
                            cssBuilder.append(ch);
                            segmentStart = next;
                        }
                    } else {
                        quote = ch;
                    }
                }
                String rewrittenCss = cssBuilder.append(
                        HtmlStyles.replaceBackgroundColor(segmentStart, cleanedCss.length(), cleanedCss, bgHex)).toString();
                styleMatcher.appendReplacement(styleBuffer,
                        Matcher.quoteReplacement(styleMatcher.group(3) != null
                                ? styleMatcher.group(1) + styleMatcher.group(2) + rewrittenCss + styleMatcher.group(2)
                                : styleMatcher.group(4) + rewrittenCss + styleMatcher.group(6)));
            }
            styleMatcher.appendTail(styleBuffer);
            String stripped = HtmlStyles.heightAttrPattern.matcher(styleBuffer.toString()).replaceAll("");
            String unwrapped = HtmlStyles.widthAttrPattern.matcher(stripped).replaceAll("$1");
            Matcher colorMatcher = HtmlStyles.bgColorPattern.matcher(unwrapped);
            StringBuffer colorBuffer = new StringBuffer();
            while (colorMatcher.find()) {
                colorMatcher.appendReplacement(colorBuffer,
                        Matcher.quoteReplacement(colorMatcher.group(3) != null
                                ? colorMatcher.group(1) + colorMatcher.group(2) + bgHex + colorMatcher.group(2)
                                : colorMatcher.group(4) + bgHex));
            }
            colorMatcher.appendTail(colorBuffer);
            styledBody = colorBuffer.toString();
        }
        webView.loadDataWithBaseURL(null, f_2.n(htmlBuilder, styledBody, "</body></html>"), "text/html", "UTF-8", null);
        return webView;
    }

    public final void refreshUndoBar() {
        delayHandler.removeCallbacks(clickRunnable);
        if (bottomContainer == null || activeCancels.isEmpty() || isFinishing() || isDestroyed()) {
            if (bottomBar != null && bottomBar.getParent() instanceof ViewGroup) {
                ((ViewGroup) bottomBar.getParent()).removeView(bottomBar);
            }
            bottomBar = null;
            updateContentPadding();
            updateBottomMargin();
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long minMillis = Long.MAX_VALUE;
        for (CancelHandle handle : activeCancels) {
            CancelToken token = handle.token;
            long remaining;
            synchronized (token) {
                remaining = Math.max(0L, token.runAt - now);
            }
            minMillis = Math.min(minMillis, remaining);
        }
        String message;
        if (activeCancels.size() == 1) {
            message = getString("TRASH".equals(activeCancels.get(0).action) || "DELETE_FOREVER".equals(activeCancels.get(0).action)
                            ? R.string.tool_pending_delete_seconds
                            : R.string.tool_pending_move_seconds,
                    Long.valueOf((minMillis + 999L) / 1000L));
        } else {
            message = getString(R.string.tool_pending_moves, Integer.valueOf(activeCancels.size()));
        }
        String action = getString(activeCancels.size() == 1 ? R.string.tool_undo : R.string.tool_undo_all);
        if (bottomBar != null && bottomBar.getParent() == bottomContainer) {
            ((TextView) bottomBar.getChildAt(0)).setText(message);
            ((Button) bottomBar.getChildAt(1)).setText(action);
        } else {
            if (bottomBar != null) {
                if (bottomBar.getParent() instanceof ViewGroup) {
                    ((ViewGroup) bottomBar.getParent()).removeView(bottomBar);
                }
            }
            bottomBar = new LinearLayout(this);
            bottomBar.setGravity(Gravity.CENTER_VERTICAL);
            bottomBar.setPadding(dpToPx(12), dpToPx(6), dpToPx(12), dpToPx(6));
            bottomBar.setBackgroundColor(highlightColor);
            TextView label = createLabel(13, message, true);
            label.setTextColor(contrastingTextColor(highlightColor));
            bottomBar.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            Button undo = createPrimaryButton(action, new CloseDialogListener(this, 12));
            undo.setAllCaps(false);
            undo.setPadding(dpToPx(12), 0, dpToPx(12), 0);
            bottomBar.addView(undo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(44)));

            bottomContainer.addView(bottomBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            updateContentPadding();
            contentLayout.post(new CloseDialogListener(this, 13));
        }
        delayHandler.postDelayed(clickRunnable, Math.max(1L, Math.min(1000L, minMillis))
        );
    }

    public final void styleDialogWindow(AlertDialog dialog, int color, int radius) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(createRoundedBackground(color, radius));
        }
        for (String id : new String[]{"parentPanel", "topPanel", "contentPanel", "customPanel", "buttonPanel", "title_template", "titleDivider", "titleDividerNoCustom"}) {
            int viewId = getResources().getIdentifier(id, "id", "android");
            View view = viewId == 0 ? null : dialog.findViewById(viewId);
            if (view != null) view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public final void applyWallpaper(Bitmap bitmap) {
        if (bitmap == null) return;
        if (headerLayout2 != null) {
            headerLayout2.setBackground(new ScaledBitmapDrawable(bitmap, alphaValue, focusY, textScale));
        }
        if (contentLayout != null) {
            contentLayout.setBackground(new ScaledBitmapDrawable(bitmap, alphaValue, focusY, textScale));
        }
        if (messageListView != null) {
            messageListView.setBackground(new ScaledBitmapDrawable(bitmap, alphaValue, focusY, textScale));
        }
        if (bottomBar2 != null) {
            bottomBar2.setBackground(new ScaledBitmapDrawable(bitmap, alphaValue, focusY, textScale));
        }
    }

    public final FrameLayout createIconButton2(String kind, String label, Runnable action) {
        FrameLayout button = new FrameLayout(this);
        GradientDrawable drawable = createRoundedBackground(backToTopColor, 14);
        if (hasStroke)
            drawable.setStroke(dpToPx(strokeWidth), strokeColor);
        button.setBackground(drawable);
        button.setElevation(dpToPx(1));
        button.setContentDescription(label);
        button.setFocusable(true);
        button.setClickable(true);
        IconView icon = new IconView(this, kind, contrastingTextColor(backToTopColor));
        button.addView(icon, new FrameLayout.LayoutParams(dpToPx(22), dpToPx(22), Gravity.CENTER));
        button.setOnClickListener(new RunnableClickListener(2, action));
        return button;
    }

    public final void showMainMenu() {
        if (draftSaved || (currentDialog != null && currentDialog.isShowing())) return;
        LinearLayout page = f_2.g(this, 1);
        page.setPadding(dpToPx(14), dpToPx(8), dpToPx(14), dpToPx(8));
        page.setBackground(createRoundedBackground(cardColor, 24));
        page.setMinimumHeight(Math.max(dpToPx(240), computeDialogHeight() - dpToPx(32)));
        // The menu actions receive this array before the dialog exists; it is
        // filled right after create().
        final AlertDialog[] holder = {null};

        LinearLayout headerRow = new LinearLayout(this);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView closeButton = createActionChip("\u00d7", R.string.close,
            new DialogDismissTask(this, holder, 0));
        closeButton.setTextColor(ink);
        headerRow.addView(closeButton,
            new LinearLayout.LayoutParams(dpToPx(44), dpToPx(48)));
        TextView headerTitle = createLogoTitle();
        headerTitle.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams headerTitleParams = new LinearLayout.LayoutParams(0, dpToPx(52), 1f);
        headerRow.addView(headerTitle, headerTitleParams);
        page.addView(headerRow);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(false);
        LinearLayout menu = f_2.g(this, 1);
        menu.setPadding(dpToPx(2), dpToPx(3), dpToPx(2), dpToPx(4));

        addActionMenuSection(menu, R.string.menu_section_inbox,
            new String[]{getString(R.string.unified_mailbox), getString(R.string.menu_primary_account), getString(R.string.unified_selection), getString(R.string.unread_mail), getString(R.string.favorites)},
            new String[]{"unified","mail","select","unread","star"},
            new Runnable[]{
                new ActionRunnable(this, 12),
                new ActionRunnable(this, 14),
                new ActionRunnable(this, 17),
                new ActionRunnable(this, 15),
                new ActionRunnable(this, 16)
            }, holder);

        ArrayList<String> folderLabels = new ArrayList<>();
        ArrayList<String> folderIcons = new ArrayList<>();
        ArrayList<Runnable> folderActions = new ArrayList<>();
        boolean unifiedFolders = isMultiFolder() || multiAccountMode;
        ArrayList<String> folderAccounts = new ArrayList<>();
        if (unifiedFolders) {
            folderAccounts.addAll(accountStore.listUnifiedAccounts());
        } else if (!accountEmail.isEmpty() && accountStore.listAccountAddresses().contains(accountEmail.toLowerCase(Locale.ROOT))) {
            folderAccounts.add(accountEmail.toLowerCase(Locale.ROOT));
        } else {
            folderAccounts.addAll(accountStore.listAccountAddresses());
        }
        HashSet<String> unifiedFolderKeys = new HashSet<>();
        for (String folderAccountEmail : folderAccounts) {
            ArrayList<String> detectedFolders = SortingRules.loadFolders(accountStore, folderAccountEmail);
            for (String targetFolder : detectedFolders) {
                if (folderLabels.size() >= 3) break;
                if (unifiedFolders && !unifiedFolderKeys.add(targetFolder.toLowerCase(Locale.ROOT))) continue;
                folderLabels.add(targetFolder);
                folderIcons.add("folder");
                folderActions.add(unifiedFolders
                    ? new MainActionRunnable2(this, targetFolder, 0)
                    : new MailOperationRunnable(this, folderAccountEmail, targetFolder, 0));
            }
            if (folderLabels.size() >= 3) break;
        }
        if (folderLabels.isEmpty()) {
            folderLabels.add(getString(R.string.routing_title));
            folderIcons.add("folder");
            folderActions.add(new ActionRunnable(this, 18));
        }
        folderLabels.add(getString(R.string.routing_create) + " / " + getString(R.string.routing_rules));
        folderIcons.add("add");
        folderActions.add(new ActionRunnable(this, 18));
        addActionMenuSection(menu, R.string.menu_section_folders,
            folderLabels.toArray(new String[0]),
            folderIcons.toArray(new String[0]),
            folderActions.toArray(new Runnable[0]), holder);

        addActionMenuSection(menu, R.string.menu_section_messages,
            new String[]{getString(R.string.tool_local_draft), getString(R.string.sent), getString(R.string.tool_pending), getString(R.string.tool_archive), getString(R.string.spam), getString(R.string.trash)},
            new String[]{"draft","send","schedule","archive","spam","trash"},
            new Runnable[]{
                new ActionRunnable(this, 4),
                new ActionRunnable(this, 5),
                new ActionRunnable(this, 2),
                new ActionRunnable(this, 6),
                new ActionRunnable(this, 7),
                new ActionRunnable(this, 8)
            }, holder);

        addActionMenuSection(menu, R.string.menu_section_tools,
            new String[]{getString(R.string.menu_customize), getString(R.string.colors), getString(R.string.menu_account_options), getString(R.string.menu_backup_export) + " / " + getString(R.string.menu_backup_import), getString(R.string.help_guide)},
            new String[]{"settings","palette","account","backup","❓"},
            new Runnable[]{
                new CloseDialogListener(this, 6),
                new ActionRunnable(this, 9),
                new ActionRunnable(this, 10),
                new ActionRunnable(this, 11),
                new ActionRunnable(this, 13)
            }, holder);
        LinearLayout endCards = f_2.g(this, 1);
        endCards.addView(createMenuRow("news", getString(R.string.news_updates), new DialogDismissTask(this, holder, 1)));
        endCards.addView(createMenuRow("contact", getString(R.string.menu_write_us), new DialogDismissTask(this, holder, 2)));
        menu.addView(endCards);
        scrollView.addView(menu);
        page.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1f));

        TextView footer = createFooterView();
        footer.setTextColor(ink);
        page.addView(footer,
            new LinearLayout.LayoutParams(-1, -2));
        AlertDialog dialog = new ActivityAlertBuilder(this, this).setView(page).create();
        holder[0] = dialog;
        currentDialog = dialog;
        dialog.setOnCancelListener(new CancelHandler2(this, 0));
        dialog.setOnDismissListener(new DialogDismissListener2(this, dialog, 0));
        footer.setOnClickListener(new ActionDialogListener(this, dialog, 0));
        dialog.show();
        if (dialog.getWindow() != null) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int horizontalMargins = dpToPx(24);
            int width = Math.min(screenWidth - horizontalMargins, dpToPx(560));
            int menuDialogBodyHeight = computeDialogHeight();
            dialog.getWindow().setLayout(width, menuDialogBodyHeight);
            dialog.setCanceledOnTouchOutside(true);
        }
        applyDialogTheme(dialog);
    }

    public final void setupImageToggle(TextView preview,
                                          LinearLayout removed,
                                          TextView busyChip,
                                          MailMessage message) {
        if (removed == null || busyChip == null) return;

        removed.removeAllViews();

        // Remote images stay hidden behind the "show images" chip until the
        // user asks for them.
        String external = message.html;
        boolean hasRemoteImages = external != null && !external.isEmpty();

        if (!hasRemoteImages) {
            preview.setVisibility(View.VISIBLE);
            removed.setVisibility(View.GONE);
            busyChip.setVisibility(View.GONE);
            return;
        }

        preview.setVisibility(View.VISIBLE);
        removed.setVisibility(View.GONE);
        busyChip.setVisibility(View.VISIBLE);
        busyChip.setText("Mostra immagini");

        FlagHolder loaded = new FlagHolder();
        busyChip.setTag(loaded);

        int gen = loadGeneration;
        CollapsibleTextWatcher layoutListener = new CollapsibleTextWatcher(this, preview, gen, busyChip, loaded, removed, message);
        preview.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        preview.getViewTreeObserver().addOnScrollChangedListener(layoutListener);
        preview.addOnAttachStateChangeListener(layoutListener);
        preview.post(new androidx.activity.b_2(layoutListener, 7));
    }

    public final void styleEditText(EditText field, String hint, boolean maxLines) {
        field.setSingleLine(maxLines);
        field.setHint(hint);
        field.setTextSize(16);
        field.setTextColor(fieldTextColor);
        field.setHintTextColor(Color.rgb(97, 114, 105));
        field.setPadding(dpToPx(15), dpToPx(13), dpToPx(15), dpToPx(13));
        applyTypeface(field, false);
        field.setBackground(createRoundedBackground(fieldColor, 14));
    }

    public final void showBackupPasswordDialog() {
        LinearLayout form = f_2.g(this, 1);
        EditText password = addPasswordField(getString(R.string.backup_password_hint), form);
        EditText repeat = addPasswordField(getString(R.string.backup_repeat_password), form);
        AlertDialog dialog = new ActivityAlertBuilder(this, this)
            .setTitle(R.string.backup_password_title)
            .setMessage(R.string.backup_password_note)
            .setView(form)
            .setNegativeButton(R.string.cancel, new DialogClickListener2(this, 18))
            .setOnCancelListener(new CancelHandler2(this, 8))
            .setPositiveButton(R.string.backup_save_location, new ConfirmEmptyListener(this, password, repeat, 4))
            .create();
        dialog.show();
        styleDialog(dialog);
    }

    // Snapshots the current scroll position: the first tagged row whose bottom
    // is below the top edge, with the offset of the top edge inside that row.
    public final ScrollAnchor getScrollAnchor() {
        if (messageListView == null || contentLayout == null) return null;
        int scrollY = messageListView.getScrollY();
        for (int i = 0; i < contentLayout2.getChildCount(); i++) {
            View row = contentLayout2.getChildAt(i);
            Object t = row.getTag();
            if (!(t instanceof String)) continue;
            int rowTop = row.getTop(), rowBot = row.getBottom();
            if (rowBot > scrollY) {
                return new ScrollAnchor((String) t, scrollY - rowTop, scrollY);
            }
        }
        return null;
    }

    // Dialog for managing quick replies; rows can be reordered by dragging.
    public final void showQuickRepliesDialog(Runnable after) {
        JSONArray replies = loadQuickReplies();
        LinearLayout list = f_2.g(this, 1);
        list.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
        final AlertDialog[] dialogRef = {null};
        for (int i = 0; i < replies.length(); i++) {
            JSONObject item=replies.optJSONObject(i);
            String title=item==null?"":item.optString("title");
            LinearLayout row=new LinearLayout(this); row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL); row.setBackground(createRoundedBackground(rowColor,14)); row.setTag(item);
            TextView label=createLabel(16,title,false); label.setTextColor(ink); label.setGravity(Gravity.CENTER_VERTICAL); label.setMinHeight(dpToPx(48)); label.setOnClickListener(new ClickActionListener(this, list, row, dialogRef, after, 0)); label.setContentDescription(item == null ? "" : item.optString("title")); row.addView(label,new LinearLayout.LayoutParams(0,-2,1));
            TextView drag=createLabel(22,"☰",true); drag.setTextColor(accent); drag.setGravity(Gravity.CENTER); drag.setPadding(0,0,0,0); drag.setMinHeight(dpToPx(48)); drag.setContentDescription(getString(R.string.quick_reply_drag)); drag.setBackground(createRoundedBackground(cardColor,12)); drag.setOnTouchListener(new TouchHandler(row, 1)); row.addView(drag,new LinearLayout.LayoutParams(dpToPx(48),dpToPx(48)));
            row.setOnDragListener(new DragReorderListener(this, list));
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,-2); lp.setMargins(0,dpToPx(3),0,dpToPx(3)); list.addView(row,lp);
        }
        if(replies.length()==0){TextView empty=createLabel(15,getString(R.string.quick_reply_empty),false); empty.setTextColor(ink); list.addView(empty,new LinearLayout.LayoutParams(-1,-2));}
        ScrollView sv=new ScrollView(this); sv.setFillViewport(true); sv.addView(list);
        int maxHeight=Math.min(dpToPx(460),(int)(getResources().getDisplayMetrics().heightPixels*.50f));
        sv.setLayoutParams(new LinearLayout.LayoutParams(-1,maxHeight));
        AlertDialog dialog=new ActivityAlertBuilder(this, this).setTitle(R.string.quick_replies).setView(sv).setPositiveButton(R.string.quick_reply_add, new DialogActionListener2(1, this, after)).setNegativeButton(R.string.back, new RunnableDialogListener(0, after)).create();
        dialogRef[0]=dialog; dialog.show(); dialog.setCanceledOnTouchOutside(false); styleDialog(dialog);
    }

    public final boolean loadActiveAccount() {
        String activeEmail = accountStore.messagePrefs.getString("active_account", null);
        String[] saved = accountStore.loadAccount(activeEmail);
        if (saved == null) {
            for (String email : accountStore.listAccountAddresses()) {
                saved = accountStore.loadAccount(email);
                if (saved != null) break;
            }
        }
        if (saved == null || saved[0].trim().isEmpty()) {
            if (accountStore.listAccountAddresses().isEmpty()) showLoginScreen();
            else selectAccount(new ActionRunnable(this, 18));
            return false;
        }
        accountEmail = saved[0];
        accountName = saved[1];
        currentFolder2 = "INBOX";
        multiAccountMode = false;
        return true;
    }

    // Applies the app's colors and typeface to a dialog's window, list, title
    // and buttons.
    public final void applyDialogTheme(AlertDialog dialog) {
        styleDialogWindow(dialog, cardColor, 24);
        if (dialog.getListView() != null) {
            dialog.getListView().setBackgroundColor(cardColor);
            dialog.getListView().setDivider(null);
            dialog.getListView().setDividerHeight(0);
        }
        int titleId = getResources().getIdentifier("alertTitle", "id", "android");
        if (titleId != 0 && dialog.findViewById(titleId) instanceof TextView) {
            TextView title = (TextView) dialog.findViewById(titleId);
            title.setTextColor(ink);
            applyTypeface(title, true);
        }
        int[] buttonIds = {
            AlertDialog.BUTTON_NEGATIVE,
            AlertDialog.BUTTON_POSITIVE,
            AlertDialog.BUTTON_NEUTRAL
        };
        for (int buttonId : buttonIds) {
            TextView button = dialog.getButton(buttonId);
            if (button != null) {
                button.setTextColor(accent);
                button.setAllCaps(false);
                applyTypeface(button, false);
            }
        }
    }

    public final void showTranslationDownloadDialog(MailMessage message, TextView preview, TextView title, int modelSize, String targetLanguage, String prompt) {
        ChatViewHolder holder = resolveAccountState(message);
        holder.flag = false;
        updateTranslationView(holder);
        View root = holder.titleView;
        if (root == null || !root.isAttachedToWindow()) return;
        new ActivityAlertBuilder(this, this)
            .setTitle(R.string.translation_download_title)
            .setMessage(R.string.translation_download_message)
            .setNegativeButton(R.string.cancel, null)
            .setNeutralButton(R.string.translation_mobile, new ReplyDialogClickListener(this, message, preview, title, modelSize, targetLanguage, prompt, 2))
            .setPositiveButton(R.string.translation_wifi, new ReplyDialogClickListener(this, message, preview, title, modelSize, targetLanguage, prompt, 3))
            .show();
    }

    public final String getCurrentMailboxKey() {
        if (multiAccountMode) {
            return multiInboxKey;
        }
        return currentFolder2;
    }

    public final void showManualAccountForm() {
        loginInProgress = false;
        rebuildMailLayout(getString(R.string.manual_account), new ActivityAction(this, 4), false);
        contentLayout2.addView(createLabel(14, getString(R.string.manual_secure), false));
        addButton(getString(R.string.login_help), new ActivityAction(this, 1));
        EditText email = createField(getString(R.string.email_address));
        email.setInputType(33);
        email.setText(multiAccount ? "" : accountEmail);
        EditText imapHost = createField(getString(R.string.manual_imap_host));
        EditText imapPort = createField(getString(R.string.manual_imap_port));
        imapPort.setInputType(2);
        imapPort.setText("993");
        EditText imapUser = createField(getString(R.string.manual_imap_user));
        EditText smtpHost = createField(getString(R.string.manual_smtp_host));
        EditText smtpPort = createField(getString(R.string.manual_smtp_port));
        smtpPort.setInputType(2);
        smtpPort.setText("465");
        EditText smtpUser = createField(getString(R.string.manual_smtp_user));
        Spinner spinner = new Spinner(this);
        String[] securityModes = {getString(R.string.manual_ssl), getString(R.string.manual_starttls)};
        spinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, securityModes));
        spinner.setOnItemSelectedListener(new PortSelectionListener(smtpPort, 2));
        for (EditText field : new EditText[]{email, imapHost, imapPort, imapUser}) {
            contentLayout2.addView(field);
        }
        EditText imapPassword = addPasswordField(getString(R.string.manual_imap_password), contentLayout2);
        for (EditText field : new EditText[]{smtpHost, smtpPort, smtpUser}) {
            contentLayout2.addView(field);
        }
        EditText smtpPassword = addPasswordField(getString(R.string.manual_smtp_password), contentLayout2);
        contentLayout2.addView(spinner);
        // Same order as the saved "manual" settings; index 9 holds the security mode.
        EditText[] fields = {email, imapHost, imapPort, imapUser, imapPassword, smtpHost, smtpPort, smtpUser, smtpPassword};
        String[] saved = accountStore.savedCredentials("manual");
        if (saved != null && saved.length == 10) {
            for (int i = 0; i < 9; i++) {
                fields[i].setText(saved[i]);
            }
            spinner.setSelection("1".equals(saved[9]) ? 1 : 0);
        }
        loginFields = fields;
        securitySpinner = spinner;
        loginProvider = "manual";
        addButton(getString(R.string.manual_save),
            new ManualAccountSaveTask(this, email, imapHost, smtpHost, imapUser, smtpUser, imapPassword, smtpPassword, imapPort, smtpPort, spinner));
    }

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
                        if (account.equalsIgnoreCase(existing.accountName) && existing.message == message) {
                            alreadyTracked = true;
                            break;
                        }
                    }
                    if (!alreadyTracked) pendingItems.add(new AccountMessage(account, message));
                    messageAccounts.put(message, account);
                }
                if ((multiAccountMode || account.equalsIgnoreCase(accountEmail)) && !messageList.contains(message)) messageList.add(message);
                if (!attachmentsReady && !currentStatusText.isEmpty() && account.equalsIgnoreCase(accountEmail) && message.address.equalsIgnoreCase(activeAccountKey) && !pendingMessages.contains(message)) pendingMessages.add(message);
                if (threadState != null) {
                    if (threadState.multiAccountMode || account.equalsIgnoreCase(threadState.accountEmail)) {
                        if (!threadState.messageList.contains(message)) threadState.messageList.add(message);
                    }
                    if (threadState.multiAccountMode) threadState.messageAccounts.put(message, account);
                    threadState.dirty = true;
                }
            }
        }
        MessageComparator mailComparator = new MessageComparator(this, 0);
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

    public final int mimeCategory(String mimeType) {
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
        ScrollAnchor snapshot = getScrollAnchor();
        renderList(list);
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
        String uid = accountEmail;
        String label = accountName;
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
        accountEmail = currentAccount3;
        accountName = ccText;
        currentFolder2 = savedFolder;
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
        int messageCapabilities2 = message == null || message.outgoing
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
        if (autoRefresh) {
            return;
        }
        autoRefresh = true;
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
        FragmentManager fragmentManager = r_3.c.e;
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
            changes.put(item, item.unread);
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
            for (String email : accountStore.listAccountAddresses()) {
                if (SortingRules.loadFolders(accountStore, email).contains(folder)) { found = true; break; }
            }
            if (found) return stored;
        }
        if (SortingRules.isCustomFolder(stored)) {
            MailStore store = accountStore;
            if (store != null && SortingRules.loadFolders(store,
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
        if (folder.equals(currentFolder2)) return;
        if (restoreList) pushFolderHistory();
        multiInboxKey = folder;
        currentFolder2 = folder;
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
            accountStore.applyNotificationState(account, message);
            if (!message.outgoing && message.unread && !keptUnreadKeys.contains(buildCacheKey(account, message))) {
                message.unread = false;
                accountStore.markRead(account, message);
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
                for (MailMessage shown : (List<MailMessage>) this.messageList) {
                    if (isMultiFolder() && !account.equalsIgnoreCase(messageAccounts.get(shown))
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
                    if (account.equalsIgnoreCase(accountMessage.accountName)
                            && key.equals(buildCacheKey(account, accountMessage.message))) {
                        accountMessage.message.unread = false;
                    }
                }
                List threadList = (List) threadMessages.get(buildNormalizedKey(account, currentFilter));
                if (threadList != null) {
                    for (MailMessage threadMessage : (List<MailMessage>) threadList) {
                        accountStore.applyNotificationState(account, threadMessage);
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
                            String receiptKey = keyAndVersion[0] = ReadReceipt.receiptKey(account, message);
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
                        requests.add(((OneTimeWorkBuilder) requestBuilder.setInitialDelay(10L, TimeUnit.SECONDS)).build());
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
            String password = accountName;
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
        String[] credentials = accountStore.loadAccount(account);
        if (credentials == null) {
            return;
        }
        boolean multi = isMultiFolder();
        int fileIndex = 0;
        int keepView = !multi && !unifiedInbox ? 0 : 1;
        String address = accountEmail = credentials[0];
        accountName = credentials[1];
        if (keepView == 0) {
            accountStore.setActiveAccount(address);
            unifiedInbox = false;
            currentFolder2 = "INBOX";
        }
        currentFilter = "";
        openComposer(draft.optString("to"), draft.optString("subject"), draft.optString("reply", null),
                MailAppUtils.renderBody(this, draft.optString("body"), draft.optString("html", "")), true, true);
        TextView bodyField = this.bodyField;
        if (bodyField != null) {
            bodyField.setText(MailAppUtils.renderBody(this, draft.optString("body"), draft.optString("html")));
        }
        CompoundButton receiptBox = this.selectAllBox;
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
                            attachmentUris2.add(uri);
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
                    Toast.makeText(this, com.rallavia.gurumail.R.string.tool_attachment_missing, Toast.LENGTH_LONG).show();
                }
            }
        }
        renderAttachments();
    }

    public final void startMailboxSync(boolean force) {
        String folder = this.currentFolder2;
        String account = accountEmail;
        String password = accountName;
        if (force) {
            MailAppUtils.resetConnection(account);
            MailAppUtils.clearBackoff(account);
        }
        String key = makeCacheKey(account, folder);
        if (!tryAcquireSync(key, force)) {
            return;
        }
        AtomicBoolean cancelFlag;
        if (force) {
            synchronized (bodyCache) {
                cancelFlag = (AtomicBoolean) ((HashMap) bodyCache.valuesByKey).get(key);
            }
        } else {
            cancelFlag = null;
        }
        new Thread(new MailboxSyncTask(this, account, password, folder, cancelFlag, force, key), "GuruMail-mailbox-sync").start();
    }

    public final boolean tryAcquireSync(String key, boolean force) {
        AccountFilter guards = bodyCache;
        boolean acquired;
        admitted: {
            synchronized (guards) {
                acquired = true;
                if (force) {
                    if (!((HashMap) guards.valuesByKey).containsKey(key)) {
                        ((HashMap) guards.valuesByKey).put(key, new AtomicBoolean(false));
                        break admitted;
                    }
                } else if (((HashSet) guards.keys).add(key)) {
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
            return savedFolder + "\n" + TextUtils.join("\n", accountStore.listUnifiedAccounts());
        }
        return makeCacheKey(accountEmail, currentFolder2);
    }

    public final void markSelected(boolean read) {
        Set selection;
        ArrayList list = new ArrayList<>(selection = this.selectedMessages);
        if (list.isEmpty()) {
            Toast.makeText(this, "Seleziona almeno una email", Toast.LENGTH_SHORT).show();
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
                account = messageAccounts.get(message);
            } else {
                account = accountEmail;
            }
            if (account != null) {
                accountsByMessage.put(message, account);
                ((List) messagesByAccount.computeIfAbsent(account, new ObjectFactory(14))).add(message);
                MailStore store = accountStore;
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
        new Thread(new ImportTask(this, messagesByAccount, read, list, accountsByMessage), "GuruMail-mark-read").start();
    }

    public final void prepareAccount(String account) {
        String normalized = account.toLowerCase(Locale.ROOT);
        if (!preparedAccounts.add(normalized)) {
            return;
        }
        MailOperationRunnable task = new MailOperationRunnable(this, account, normalized, 2);
        accountExecutor.execute(task);
    }

    public final void refreshMailbox() {
        if (animateRefresh && !accountEmail.isEmpty() && accountStore != null) {
            if (isMultiFolder()) {
                fetchMultiInbox(false);
                return;
            }
            startMailboxSync(false);
        }
    }

    public final GradientDrawable createRoundedBackground(int color, int radiusDp) {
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
        if (accountStore != null && !notificationPromptShown && !accountEmail.isEmpty() && !accountStore.hasNotificationSecret()
                && !getSharedPreferences("notification_settings", 0).getBoolean("notifications_explicit_off", false)
                && !getSharedPreferences("notification_settings", 0)
                .getBoolean("notifications_off_" + accountEmail.toLowerCase(Locale.ROOT), false)) {
            if (!hasNotificationPermission() && getSharedPreferences("notification_settings", 0)
                    .getBoolean("notification_permission_requested", false)) {
                notificationPromptDeferred = true;
                return;
            }
            notificationPromptShown = true;
            startNotifications();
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
        String account = accountEmail;
        ProgressDialog dialog = ProgressDialog.show(this, "GuruMail", progressText, true, false);
        new Thread(new SendMailTask(this, account, operation, dialog, onSuccess, onFailure, sendLabel, errorText)).start();
    }

    public final void detectLanguage(MailMessage message, TextView view, int generation) {
        String body = message.body;
        if (body != null && !body.isEmpty() && loadGeneration == generation && view.isAttachedToWindow()) {
            LanguageIdentifierImpl identifier = o9.a();
            int length = message.body.length();
            String text = message.body;
            TranslationTask task = identifier.e(length > 2000 ? text.substring(0, 2000) : text);
            LanguageDetectCallback2 callback = new LanguageDetectCallback2(this, identifier, generation, view);
            task.addOnSuccessListener(TaskExecutors.mainThreadExecutor, callback);
            task.addOnFailureListener(new LanguageDetectCallback2(this, identifier, generation, view));
        }
    }

    public final void restoreSavedAccount() {
        accountEmail = currentAccount3;
        accountName = ccText;
        currentFolder2 = savedFolder;
        currentFilter = "";
        reloadFolderMessages();
    }

    public final void showHiddenSenders() {
        ArrayList labels = new ArrayList<>();
        ArrayList accounts = new ArrayList<>();
        ArrayList senders = new ArrayList<>();
        Iterator iterator = (isMultiFolder() ? accountStore.listAccountAddresses() : Collections.singletonList(accountEmail)).iterator();
        while (true) {
            boolean hasNext = iterator.hasNext();
            int index = 0;
            if (!hasNext) {
                break;
            }
            String account = (String) iterator.next();
            ArrayList hidden = accountStore.listBlockedContacts(account);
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
        AlertDialog dialog = builder.setAdapter(new ThemedListAdapter(this, this, items, 1), new ConfirmEmptyListener(this, accounts, senders, 9))
                .setNegativeButton("Indietro", new MenuClickListener(this, 8)).setOnCancelListener(new CancelHandler2(this, 17)).create();
        dialog.show();
        styleDialog(dialog);
    }

    public final TextView createFooterView() {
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

    public final void navigateBack() {
        ArrayDeque navigationStack = this.navigationStack;
        if (!navigationStack.isEmpty()) {
            NavigationEntry entry = (NavigationEntry) navigationStack.removeLast();
            MailStore store = accountStore;
            String accountKey = entry.accountKey;
            String folder = entry.folder;
            String[] credentials = store.loadAccount(accountKey);
            if (credentials == null) {
                // The account of this entry is gone: go back one step further
                navigateBack();
                return;
            }
            accountEmail = credentials[0];
            accountName = credentials[1];
            pageToken = "";
            endReached = false;
            selectedMessages.clear();
            searchText = "";
            if (folder.startsWith("MULTI_") && accountStore.listAccountAddresses().size() > 1
                    && !accountStore.listUnifiedAccounts().isEmpty()) {
                multiAccountMode = true;
                currentAccount3 = accountEmail;
                ccText = accountName;
                savedFolder = "INBOX";
                this.unifiedMessages = new ArrayList<>();
                multiInboxKey = folder;
                currentFolder2 = folder;
                reloadMessages();
                return;
            }
            multiAccountMode = false;
            pendingItems.clear();
            messageAccounts.clear();
            currentFolder2 = folder.startsWith("MULTI_") ? folder.substring(6) : folder;
            accountStore.setActiveAccount(accountEmail);
            loadLocalMailbox();
            return;
        }
        if (!"INBOX".equals(currentFolder2) && !"MULTI_INBOX".equals(currentFolder2)) {
            if (canShowUnified()) {
                switchMailbox("MULTI_INBOX", false);
                return;
            }
            currentFolder2 = "INBOX";
            loadLocalMailbox();
            return;
        }
        AlertDialog dialog = new ActivityAlertBuilder(this, this).setTitle(R.string.exit_app_title)
                .setMessage(R.string.exit_app_question)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogClickListener2(this, 5)).create();
        dialog.show();
        styleDialog(dialog);
    }

    public final void toggleGroupSelection(List list, GradientDrawable drawable, boolean focused, FrameLayout layout,
            TextView view, int color) {
        ArrayList messages = filterNamedMessages(list);
        if (messages.isEmpty()) {
            return;
        }
        HashSet selectedKeys = this.selectedKeys;
        boolean allSelected = true;
        for (Object item : messages) {
            if (!selectedKeys.contains(buildMessageKey((MailMessage) item))) {
                allSelected = false;
            }
        }
        // All selected: deselect the group, else select all of it
        for (Object item : messages) {
            MailMessage message = (MailMessage) item;
            if (allSelected) {
                selectedKeys.remove(buildMessageKey(message));
                continue;
            }
            selectedKeys.add(buildMessageKey(message));
        }
        updateSelection(buildSelectionState());
        TextView countView = selectedCountView;
        if (countView != null) {
            countView.setText(getString(R.string.selected_count_hint, Integer.valueOf(selectedMessages.size())));
        }
        view.setVisibility(allSelected ? View.GONE : View.VISIBLE);
        drawable.setColor(allSelected ? color : blendColors(color, selectionColor, 0.28F));
        if (allSelected) {
            int strokeWidth = focused || outlineEnabled ? dpToPx(strokeWidthDp) : 0;
            int strokeColor = 0;
            if (focused) {
                strokeColor = focusStrokeColor;
            } else if (outlineEnabled) {
                strokeColor = outlineColor;
            }
            drawable.setStroke(strokeWidth, strokeColor);
        } else {
            drawable.setStroke(dpToPx(strokeWidthDp), selectionColor);
        }
        layout.invalidate();
        if (layout.getParent() instanceof View) {
            ((View) layout.getParent()).invalidate();
        }
    }

    public final String currentFolderTitle() {
        if (this.currentFolder2.startsWith("MULTI_CUSTOM:")) {
            return this.currentFolder2.substring(13);
        }
        if (SortingRules.isCustomFolder(this.currentFolder2)) {
            return this.currentFolder2.substring(7);
        }
        String prefix;
        if (accountStore.listUnifiedAccounts().size() == accountStore.listAccountAddresses().size()) {
            prefix = getString(R.string.unified_accounts);
        } else {
            prefix = getString(R.string.unified_selected, Integer.valueOf(accountStore.listUnifiedAccounts().size()));
        }
        switch (this.currentFolder2) {
            case "OUTBOX":
                return getString(R.string.outbox);
            case "UNREAD":
                return getString(R.string.unread_mail);
            case "MULTI_DRAFTS":
                return f_2.k(this, R.string.drafts, f_2.o(prefix, " \u00b7 "));
            case "MULTI_FAVORITES":
                return f_2.k(this, R.string.favorites, f_2.o(prefix, " \u00b7 "));
            case "MULTI_OUTBOX":
                return f_2.k(this, R.string.outbox, f_2.o(prefix, " \u00b7 "));
            case "MULTI_INBOX":
                return getString(R.string.unified_mailbox);
            case "MULTI_TRASH":
                return f_2.k(this, R.string.trash, f_2.o(prefix, " \u00b7 "));
            case "MULTI_UNREAD":
                return f_2.k(this, R.string.unread_mail, f_2.o(prefix, " \u00b7 "));
            case "ARCHIVE":
            case "MULTI_ARCHIVE":
                return getString(R.string.tool_archive);
            case "ALL":
                return getString(R.string.all_mail);
            case "SENT":
                return getString(R.string.sent);
            case "SPAM":
                return getString(R.string.spam);
            case "TRASH":
                return getString(R.string.trash);
            case "FAVORITES":
                return getString(R.string.favorites);
            case "MULTI_ALL":
                return f_2.k(this, R.string.all_mail, f_2.o(prefix, " \u00b7 "));
            case "MULTI_SENT":
                return f_2.k(this, R.string.sent, f_2.o(prefix, " \u00b7 "));
            case "MULTI_SPAM":
                return f_2.k(this, R.string.spam, f_2.o(prefix, " \u00b7 "));
            case "DRAFTS":
                return getString(R.string.drafts);
            default:
                return getString(R.string.inbox);
        }
    }

    public final void downloadTranslationModels(List list, boolean wifiOnly) {
        n3.e_2 modelManager = n3.e_2.b();
        n3.b_2 conditions = new n3.b_2(wifiOnly);
        for (String language : (List<String>) list) {
            t3.b_2 model = new t3.b_2(language);
            HashMap managers = modelManager.a;
            TranslationTask task;
            if (managers.containsKey(t3.b_2.class)) {
                j3.a_2 provider = (j3.a_2) managers.get(t3.b_2.class);
                Preconditions.checkNotNull(provider);
                task = ((p3.d_2) provider.get()).b(model, conditions);
            } else {
                k3.a_2 error = new k3.a_2(f_2.B("Feature model '", t3.b_2.class.getSimpleName(),
                        "' doesn't have a corresponding modelmanager registered."));
                task = new TranslationTask();
                task.setException(error);
            }
            task.addOnFailureListener(new ModelDownloadListener(this, 6, language));
        }
        Toast.makeText(this, R.string.backup_model_started, Toast.LENGTH_LONG).show();
    }

    public final LinearLayout createMenuRow(String icon, String label, Runnable action) {
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setMinimumHeight(dpToPx(48));
        layout.setPadding(dpToPx(8), dpToPx(3), dpToPx(10), dpToPx(3));
        layout.addView(new IconView(this, icon, brandColor), new LinearLayout.LayoutParams(dpToPx(34), dpToPx(28)));
        TextView labelView = createLabel(13, label, false);
        labelView.setTextColor(titleTextColor);
        layout.addView(labelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        TextView chevron = createLabel(20, "\u203a", true);
        chevron.setTextColor(secondaryTextColor);
        chevron.setGravity(Gravity.CENTER);
        layout.addView(chevron, new LinearLayout.LayoutParams(dpToPx(24), LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOnClickListener(new RunnableClickListener(5, action));
        return layout;
    }

    public final void showRoutingMenu(String account) {
        ArrayList folders = SortingRules.loadFolders(accountStore, account);
        ArrayList items = new ArrayList<>();
        items.add("\uff0b " + getString(R.string.routing_create));
        items.add("\u2699 " + getString(R.string.routing_rules));
        for (Object folder : folders) {
            items.add("\ud83d\udcc1 " + (String) folder);
        }
        if (!folders.isEmpty()) {
            items.add("\ud83d\uddd1 " + getString(R.string.routing_delete_folder));
        }
        int count = items.size();
        Runnable[] actions = new Runnable[count];
        actions[0] = new MainActionRunnable2(this, account, 8);
        actions[1] = new MainActionRunnable2(this, account, 9);
        // Folder entries follow the two fixed entries
        for (int i = 0; i < folders.size(); i++) {
            String folder = (String) folders.get(i);
            actions[i + 2] = new MailOperationRunnable(this, account, folder, 4);
        }
        if (!folders.isEmpty()) {
            actions[count - 1] = new MainActionRunnable2(this, account, 10);
        }
        showOptionsDialog(R.string.routing_title, (CharSequence[]) items.toArray(new CharSequence[0]),
                actions, new ActivityAction(this, 18), 0);
    }

    public final TextView createActionChip(String symbol, int descriptionRes, Runnable action) {
        TextView view = createLabel(23, symbol, true);
        view.setTextColor(primaryTextColor);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 0, 0, 0);
        view.setContentDescription(getString(descriptionRes));
        view.setBackground(createRoundedBackground(0, 24));
        view.setOnClickListener(new RunnableClickListener(4, action));
        return view;
    }

    public final TextView createLogoTitle() {
        TextView view = createLabel(21, "GuruMail", true);
        SpannableString logo = new SpannableString("GuruMail");
        logo.setSpan(new ForegroundColorSpan(titleTextColor), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        logo.setSpan(new ForegroundColorSpan(brandColor), 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        logo.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(logo);
        view.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        return view;
    }

    public final int dpToPx(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5F);
    }

    public final int computeDialogHeight() {
        return Math.min(getResources().getDisplayMetrics().heightPixels - dpToPx(50), dpToPx(850));
    }

    public final void showRoutingRules(String account) {
        JSONArray rules = accountStore.getRoutingRules(account).optJSONArray("rules");
        ArrayList items = new ArrayList<>();
        items.add("\uff0b " + getString(R.string.routing_add));
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.optJSONObject(i);
            String match = rule.optString("sender") + " " + rule.optString("subject") + " " + rule.optString("body");
            items.add(new StringBuilder().append(rule.optBoolean("enabled", true) ? "\u2713 " : "\u25cb ")
                    .append(rule.optString("folder")).append(" \u00b7 ").append(match.trim()).toString());
        }
        Runnable[] actions = new Runnable[items.size()];
        // Index -1 stands for the "add" entry
        for (int i = 0; i < items.size(); i++) {
            actions[i] = new RoutingRuleDialog(this, account, i - 1);
        }
        showOptionsDialog(R.string.routing_rules, (CharSequence[]) items.toArray(new CharSequence[0]),
                actions, new MainActionRunnable2(this, account, 11), 0);
    }

    public final void translateChunks(TranslatorImpl translator, ArrayList chunks, int index, StringBuilder builder,
            TranslationCallback3 onDone, TranslationCallback3 onError) {
        if (index >= chunks.size()) {
            onDone.accept(builder.toString());
            return;
        }
        TranslationTask task = translator.translate((String) chunks.get(index));
        TranslationDispatcher listener = new TranslationDispatcher(this, builder, translator, chunks, index, onDone, onError);
        task.addOnSuccessListener(TaskExecutors.mainThreadExecutor, listener);
        task.addOnFailureListener(new CallbackAdapter(onError, 6));
    }

    public final Button createPrimaryButton(String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(contrastingTextColor(themeButton));
        button.setGravity(Gravity.CENTER);
        button.setBackground(createRoundedBackground(themeButton, 14));
        styleToolbarButton(button);
        applyTypeface(button, false);
        button.setOnClickListener(new RunnableClickListener(3, action));
        return button;
    }

    public final JSONObject composeDraftJson() throws JSONException {
        JSONArray files = new JSONArray();
        for (Object uri : attachmentUris2) {
            files.put(((Uri) uri).toString());
        }
        JSONObject object = new JSONObject().put("to", searchField.getText().toString())
                .put("subject", subjectField.getText().toString())
                .put("body", bodyField.getText().toString())
                .put("html", Html.toHtml(bodyField.getText(), Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL))
                .put("reply", detailsLabel);
        CheckBox receipt = this.selectAllBox;
        return object.put("receipt", receipt != null && receipt.isChecked()).put("files", files)
                .put("updatedAt", System.currentTimeMillis());
    }

    public final void startExport(Uri uri, boolean fullExport, String name) {
        int flags = this.exportFlags;
        ArrayList selection = new ArrayList<>(exportSelection);
        List[] results = {new ArrayList<>()};
        runMailOperation(new BackupExportTask(this, fullExport, uri, name, flags, selection, results),
                new ResultRunnable(this, fullExport, results, 0), null, new ActivityAction(this, 6));
    }

    public final void translateInto(MailMessage message, String text, String targetLanguage, TextView view, int part) {
        if (targetLanguage != null && !targetLanguage.isEmpty() && !text.trim().isEmpty()) {
            if (!NetworkUtils.isOnline(this)) {
                handleOffline(new MailTaskRunnable(this, message, text, targetLanguage, view, part, 0),
                        new TranslateFallbackRunnable(this, message, targetLanguage, text, view, part));
                return;
            }
            String key = buildCacheKey(message, targetLanguage, text);
            view.setTag(key);
            ObjectFactory newSet = new ObjectFactory(15);
            HashMap views = translationViews;
            ((Set) views.computeIfAbsent(key, newSet)).add(view);
            String cached = (String) translationCache.get(key);
            if (cached != null) {
                view.setText(cached);
                views.remove(key);
                return;
            }
            // Another request for this key is already running
            if (!inFlightTranslations.add(key)) {
                view.setText(R.string.clean_translate_working);
                return;
            }
            view.setText(R.string.clean_translate_working);
            LanguageIdentifierImpl identifier = o9.a();
            TranslationTask task = identifier.e(text.length() > 2000 ? text.substring(0, 2000) : text);
            TranslationDispatcher listener = new TranslationDispatcher(this, identifier, key, text, view, part, targetLanguage);
            task.addOnSuccessListener(TaskExecutors.mainThreadExecutor, listener);
            task.addOnFailureListener(new MailSyncTask(this, identifier, key, text, view, part, 2));
        }
    }

    @Override
    public final void attachBaseContext(Context context) {
        String language = context.getSharedPreferences("appearance", Context.MODE_PRIVATE).getString("language", "auto");
        if ("auto".equals(language)) {
            super.attachBaseContext(context);
            return;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(language));
        super.attachBaseContext(context.createConfigurationContext(configuration));
    }

    public final TextView createHelpButton(int topic) {
        TextView view = createActionChip("?", R.string.help_button, new UiTask(this, topic, 0));
        view.setTextColor(-1);
        view.setTextSize(22.0F);
        view.setBackground(createRoundedBackground(helpButtonColor, 24));
        view.setElevation(dpToPx(2));
        return view;
    }

    public final void editQuickReply(int index, Runnable onDone) {
        JSONArray replies = loadQuickReplies();
        JSONObject reply;
        if (index >= 0) {
            reply = replies.optJSONObject(index);
        } else {
            reply = null;
        }
        EditText nameField = createField(getString(com.rallavia.gurumail.R.string.quick_reply_name));
        nameField.setText(reply == null ? "" : reply.optString("title"));
        String bodyHint = getString(com.rallavia.gurumail.R.string.quick_reply_body);
        MarkdownEditText bodyEditor = new MarkdownEditText(this);
        styleEditText(bodyEditor, bodyHint, false);
        bodyEditor.setMinLines(5);
        bodyEditor.setMaxHeight(dpToPx(400));
        bodyEditor.setText(reply == null ? ""
                : MailAppUtils.htmlToSpannable(null, reply.optString("body"), reply.optString("html")));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(1);
        layout.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
        layout.addView(nameField);
        layout.addView(bodyEditor);
        addEditorToolbar(layout, bodyEditor, new CacheEvictionTask(1), false);
        AlertDialog.Builder builder = new ActivityAlertBuilder(this, this)
                .setTitle(index < 0 ? com.rallavia.gurumail.R.string.quick_reply_add
                : com.rallavia.gurumail.R.string.quick_replies).setView(layout)
                .setNegativeButton(com.rallavia.gurumail.R.string.back, new DialogActionListener2(2, this, onDone))
                .setPositiveButton(com.rallavia.gurumail.R.string.tool_save, null);
        if (index >= 0) {
            builder.setNeutralButton(com.rallavia.gurumail.R.string.delete,
                    new DialogClickListener(this, replies, index, onDone));
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        styleDialog(dialog);
        // Set after show() so that an invalid entry keeps the dialog open
        dialog.getButton(-1).setOnClickListener(
                new MailPopupClickListener(this, nameField, bodyEditor, index, replies, dialog, onDone));
    }

    public final void runGeminiRequest(MailMessage message, int mode, String prompt, String instructions) {
        ChatViewHolder state = resolveAccountState(message);
        if (mode == 0 && state.flag) {
            Toast.makeText(this, com.rallavia.gurumail.R.string.translation_working, Toast.LENGTH_SHORT).show();
            return;
        }
        String email = accountEmail;
        String password = accountName;
        String apiKey = accountStore.getGeminiApiKey();
        String text = state.name;
        if (getSharedPreferences("appearance", 0).getBoolean("gemini_enabled", false) && !apiKey.isEmpty()) {
            String textModel = getSharedPreferences("appearance", 0).getString("gemini_text_model", "gemini-3.8-flash");
            String speechModel = getSharedPreferences("appearance", 0)
                    .getString("gemini_speech_model", "gemini-3.8-flash-lite-tts");
            AiClient client = new AiClient();
            AtomicBoolean cancelled = new AtomicBoolean();
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(com.rallavia.gurumail.R.string.gemini_working));
            dialog.setCancelable(true);
            if (mode == 0) {
                state.flag = true;
                updateTranslationView(state);
            }
            MainTask cancelTask = new MainTask(this, cancelled, client, mode, state);
            dialog.setButton(-2, getString(com.rallavia.gurumail.R.string.cancel), new DialogClickHandler(cancelTask, 1));
            dialog.setOnCancelListener(new CancelDispatcher(2, cancelTask));
            dialog.show();
            activeTasks.add(client);
            AiRequestTask request = new AiRequestTask(this, mode, text, message, email, password, cancelled, dialog,
                    client, apiKey, speechModel, prompt, instructions, textModel, state);
            backgroundExecutor2.execute(request);
            return;
        }
        showGeminiSettingsDialog();
    }

    public final void translateText(String originalText, String displayText, String sourceLanguage,
            String targetLanguage, TextView view, int position, boolean requireWifi) {
        if (!TranslationEngine.loadEngine(this)) {
            whenTranslationReady(new AccountTask(this, originalText, displayText, sourceLanguage, targetLanguage, view,
                    position, requireWifi), new FolderMoveTask(this, originalText, displayText, view, position));
            return;
        }
        Preconditions.checkNotNull(targetLanguage);
        TranslatorImpl translator = x9.a(new t3.d_2(sourceLanguage, targetLanguage));
        n3.b_2 conditions = requireWifi ? new n3.b_2(true) : new n3.b_2(false);
        MailTaskRunnable onDownloaded = new MailTaskRunnable(this, translator, displayText, originalText, view, position, 3);
        AccountFilter downloadTask = new AccountFilter(translator, 9, conditions);
        TranslationTask task = translator.g.e(o3.m.INSTANCE, downloadTask);
        ResultDispatcher onSuccess = new ResultDispatcher(onDownloaded, 3);
        task.addOnSuccessListener(TaskExecutors.mainThreadExecutor, onSuccess);
        task.addOnFailureListener(new MailSyncTask(this, translator, originalText, displayText, view, position, 5));
    }

    public final void showToolsMenu() {
        boolean lockEnabled = getSharedPreferences("security", 0).getBoolean("app_lock", false);
        showOptionsDialog(com.rallavia.gurumail.R.string.menu_section_tools,
                new CharSequence[]{f_2.k(this, com.rallavia.gurumail.R.string.menu_account_options,
                new StringBuilder("\u2659  ")),
                f_2.k(this, com.rallavia.gurumail.R.string.email_signatures, new StringBuilder("\u270d  ")),
                f_2.k(this, com.rallavia.gurumail.R.string.quick_replies, new StringBuilder("\ud83d\udcac  ")),
                f_2.k(this, com.rallavia.gurumail.R.string.tool_important, new StringBuilder("\u2757  ")),
                f_2.k(this, com.rallavia.gurumail.R.string.search_loaded, new StringBuilder("\u2315  ")),
                f_2.k(this,
                lockEnabled ? com.rallavia.gurumail.R.string.security_lock_on
                : com.rallavia.gurumail.R.string.security_lock_off,
                new StringBuilder("\ud83d\udd12  ")
                .append(getString(com.rallavia.gurumail.R.string.security_app_lock)).append(" \u00b7 "))},
                new Runnable[]{new MainActionRunnable(this, 8), new MainActionRunnable(this, 14),
                new MainActionRunnable(this, 15), new MainActionRunnable(this, 16),
                new MainActionRunnable(this, 17), new MainActionRunnable(this, 18)}, new ActivityAction(this, 18), 0);
    }

    public final void saveAttachment(MailMessage message, MailItem attachment) {
        if (!attachmentSaving && !attachmentOpening) {
            String account;
            if (!multiAccountMode && !isMultiFolder()) {
                account = accountEmail;
            } else {
                account = messageAccounts.get(message);
            }
            if (account == null) {
                account = accountEmail;
            }
            MailStore store = accountStore;
            String[] credentials;
            if (store == null) {
                credentials = null;
            } else {
                credentials = store.loadAccount(account);
            }
            if (credentials == null && account.equalsIgnoreCase(accountEmail)) {
                credentials = new String[]{accountEmail, accountName};
            }
            if (credentials == null) {
                Toast.makeText(this, com.rallavia.gurumail.R.string.account_unavailable, Toast.LENGTH_LONG).show();
                return;
            }
            pendingSaveMessage = message;
            pendingSaveAttachment = attachment;
            pendingSaveEmail = credentials[0];
            pendingSavePassword = credentials[1];
            attachmentSaving = true;
            Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            String mimeType = attachment.mimeType;
            intent.setType(mimeType != null && !mimeType.isEmpty() ? attachment.mimeType : "application/octet-stream");
            String fileName = attachment.fileName;
            intent.putExtra("android.intent.extra.TITLE",
                    (fileName != null && !fileName.trim().isEmpty() ? attachment.fileName
                    : getString(com.rallavia.gurumail.R.string.attachment_file)).replace('/', '_').replace('\\', '_'));
            try {
                startActivityForResult(intent, 901);
                return;
            } catch (Exception e) {
                pendingSaveMessage = null;
                pendingSaveAttachment = null;
                pendingSaveEmail = null;
                pendingSavePassword = null;
                attachmentSaving = false;
                Toast.makeText(this, "Nessuna app per salvare il file", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    public final void translateMessage(MailMessage message, String sourceLanguage, String targetLanguage,
            boolean requireWifi, boolean skipDownload) {
        ChatViewHolder state = resolveAccountState(message);
        state.flag = true;
        updateTranslationView(state);
        Preconditions.checkNotNull(targetLanguage);
        TranslatorImpl translator = x9.a(new t3.d_2(sourceLanguage, targetLanguage));
        n3.b_2 conditions = requireWifi ? new n3.b_2(true) : new n3.b_2(false);
        MailTranslationTask translate = new MailTranslationTask(this, translator, message, state, targetLanguage);
        if (skipDownload) {
            translate.run();
            return;
        }
        AccountFilter downloadTask = new AccountFilter(translator, 9, conditions);
        TranslationTask task = translator.g.e(o3.m.INSTANCE, downloadTask);
        ResultDispatcher onSuccess = new ResultDispatcher(translate, 4);
        task.addOnSuccessListener(TaskExecutors.mainThreadExecutor, onSuccess);
        task.addOnFailureListener(new TranslatorFailureListener(this, translator, state, 0));
    }

    public final void clearPendingOperation(long token, String label, View button) {
        // Ignore results of operations that were superseded or cancelled
        if (token == lastRefreshTime && label.equals(pendingFolder)) {
            lastRefreshTime += 1L;
            pendingFolder = "";
            stopSpinner();
            Dialog dialog = loadingDialog;
            if (dialog != null) {
                dialog.setOnCancelListener(null);
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            setViewsEnabled(button);
        }
    }

    public final void setViewsEnabled(View view) {
        if (view != null && view.isAttachedToWindow()) {
            view.setEnabled(true);
        }
        View back = refreshButton;
        if (back != null && back.isAttachedToWindow()) {
            refreshButton.setEnabled(true);
        }
    }

    public final void forwardMessage(String recipientEmail, MailMessage message) {
        String account;
        if (multiAccountMode) {
            account = messageAccounts.get(message);
        } else {
            account = accountEmail;
        }
        String[] credentials;
        if (account == null) {
            credentials = null;
        } else {
            credentials = accountStore.loadAccount(account);
        }
        if (credentials == null) {
            Toast.makeText(this, com.rallavia.gurumail.R.string.account_unavailable, Toast.LENGTH_LONG).show();
            return;
        }
        putFolderEntry(credentials[0], credentials[1], recipientEmail, Collections.singletonList(message));
    }

    public final void saveDraft() {
        if (draftActive && searchField != null && subjectField != null && bodyField != null) {
            try {
                accountStore.saveDraft(detailsKey, composeDraftJson());
                return;
            } catch (Exception e) {
                Toast.makeText(this, com.rallavia.gurumail.R.string.tool_draft_failed, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    public final void translateDraft(MarkdownEditText editor, HighlightState state, String targetLanguage) {
        if (!state.active && editor == bodyField && draftActive) {
            if (!TranslationEngine.loadEngine(this)) {
                whenTranslationReady(new FolderMoveTask(this, editor, state, targetLanguage, 7),
                        new MainActionRunnable(this, 1));
                return;
            }
            String current = editor.getText().toString();
            int generation = loadGeneration;
            if (state.index < 0) {
                state.index = findSignatureStart(editor.getText(), accountEmail);
            }
            CharSequence text = editor.getText();
            if (state.highlightedText == null) {
                int start = state.index;
                if (start >= 0 && start <= text.length()) {
                    state.highlightedText = new SpannableString(text.subSequence(state.index, text.length()));
                }
            }
            String label = state.label;
            String source;
            if (label != null && label.equals(current)) {
                source = state.query;
            } else {
                source = current;
            }
            // The signature is kept out of the text sent for translation
            SpannableString signature = state.highlightedText;
            if (signature != null) {
                String signatureText = signature.toString();
                if (!signatureText.isEmpty() && source.endsWith(signatureText)) {
                    source = source.substring(0, source.length() - signatureText.length());
                }
            }
            String previousLabel = state.label;
            if (previousLabel == null || !previousLabel.equals(current)) {
                state.highlightedLabel = new SpannableString(editor.getText());
            }
            if (!source.trim().isEmpty()) {
                state.active = true;
                View button = translateButton;
                if (button != null) {
                    button.setEnabled(false);
                }
                Toast.makeText(this, com.rallavia.gurumail.R.string.translation_working, Toast.LENGTH_SHORT).show();
                CallbackRunnable onFinished = new CallbackRunnable(this, state, generation);
                ResultConsumer2 onFailure = new ResultConsumer2(this, onFinished, generation);
                LanguageIdentifierImpl identifier = o9.a();
                TranslationTask task = identifier.e(source.length() > 2000 ? source.substring(0, 2000) : source);
                TranslationCallback onIdentified = new TranslationCallback(this, identifier, onFinished, generation,
                        targetLanguage, state, source, editor, current, onFailure);
                task.addOnSuccessListener(TaskExecutors.mainThreadExecutor, onIdentified);
                task.addOnFailureListener(new AccountsCallback(identifier, 4, onFailure));
            }
        }
    }

    public final void resetPendingDialogs() {
        ArrayList callbacks = deferredCallbacks;
        if (progressActive || this.progressDialog != null) {
            int index = 0;
            progressActive = false;
            progressGeneration++;
            DownloadState request = activeRequest;
            if (request != null) {
                request.cancelled = true;
                HttpURLConnection connection = request.connection;
                if (connection != null) {
                    connection.disconnect();
                }
            }
            activeRequest = null;
            Dialog dialog = this.progressDialog;
            if (dialog != null && dialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            this.progressDialog = null;
            progressBar = null;
            progressText = null;
            progressButton = null;
            ArrayList pending = new ArrayList<>(callbacks);
            callbackQueue.clear();
            callbacks.clear();
            int size = pending.size();
            while (index < size) {
                Object callback = pending.get(index);
                index++;
                ((Runnable) callback).run();
            }
        }
    }

    public final void showBottomBar() {
        bottomBarVisible = true;
        View content = this.contentLayout;
        content.setPadding(content.getPaddingLeft(), this.contentLayout.getPaddingTop(),
                this.contentLayout.getPaddingRight(), dpToPx(80));
        messageListView.post(new ActivityAction(this, 8));
    }

    public final void handleBackRequest() {
        Dialog dialog = currentDialog;
        if (dialog != null && dialog.isShowing()) {
            draftSaved = true;
            currentDialog.dismiss();
            return;
        }
        Runnable action = pendingAction;
        if (action != null) {
            action.run();
            return;
        }
        Toast.makeText(this, "Sei gi\u00e0 nella schermata iniziale", Toast.LENGTH_SHORT).show();
    }

    public final void saveLoginDraft() {
        if (loginScreen != null) {
            EditText[] fields = loginFields;
            if (fields != null) {
                int length = fields.length;
                Spinner spinner = folderSpinner;
                int index = 0;
                int count = length + (spinner == null ? 0 : 1);
                String[] values = new String[count];
                int fieldIndex = 0;
                while (true) {
                    EditText[] currentFields = loginFields;
                    if (fieldIndex >= currentFields.length) {
                        break;
                    }
                    values[fieldIndex] = currentFields[fieldIndex].getText().toString();
                    fieldIndex++;
                }
                AdapterView spinnerView = folderSpinner;
                if (spinnerView != null) {
                    values[count - 1] = String.valueOf(spinnerView.getSelectedItemPosition());
                }
                MailStore store = accountStore;
                String screen = loginScreen;
                try {
                    JSONArray array = new JSONArray();
                    for (; index < count; index++) {
                        array.put(values[index]);
                    }
                    store.messagePrefs.edit().putString("login_draft_" + screen, store.encrypt(array.toString()))
                            .putString("login_draft_screen", screen).putBoolean("login_draft_active", true).apply();
                    return;
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    public final void translateSpans(TranslatorImpl translator, String text, Spanned spanned, ImageSpan[] spans,
            int index, int start, SpannableStringBuilder builder, TranslationResultConsumer onDone,
            ResultConsumer3 onError) {
        if (index >= spans.length) {
            translateAndAppend(translator, text.substring(Math.min(start, text.length())), builder,
                    new mail.work.ActionRunnable(onDone, 20, builder), onError);
            return;
        }
        // Text before each image span is translated, the span itself is copied unchanged
        ImageSpan span = spans[index];
        int spanStart = Math.max(start, spanned.getSpanStart(span));
        int spanEnd = Math.min(text.length(), spanned.getSpanEnd(span));
        if (spanStart < text.length() && spanEnd > spanStart) {
            translateAndAppend(translator, text.substring(start, spanStart), builder,
                    new SpanCopyTask(this, builder, spanned, spanStart, spanEnd, translator, text, spans, index, onDone,
                    onError), onError);
            return;
        }
        translateSpans(translator, text, spanned, spans, index + 1, start, builder, onDone, onError);
    }

    public final void captureTextSizes(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            IdentityHashMap sizes = baseTextSizes;
            if (!sizes.containsKey(textView)) {
                sizes.put(textView, textView.getTextSize());
            }
        }
        boolean isWebView = view instanceof WebView;
        int index = 0;
        if (isWebView) {
            WebView webView = (WebView) view;
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(false);
        }
        if (view instanceof ViewGroup) {
            while (true) {
                ViewGroup group = (ViewGroup) view;
                if (index >= group.getChildCount()) {
                    return;
                }
                captureTextSizes(group.getChildAt(index));
                index++;
            }
        }
    }

    public final void startNotifications() {
        if (!hasNotificationPermission()) {
            permissionRequested = true;
            getSharedPreferences("notification_settings", 0).edit()
                    .putBoolean("notification_permission_requested", true).apply();
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 903);
            return;
        }
        if (accountEmail.isEmpty()) {
            return;
        }
        notificationsStarted = true;
        permissionRequested = false;
        String email = accountEmail;
        String password = accountName;
        new Thread(new MailOperationRunnable(this, email, password, 7)).start();
    }

    public final void loadLocalMailbox() {
        String key = makeCacheKey(accountEmail, this.currentFolder2);
        List cached = (List) mailboxCache.get(key);
        if (cached == null) {
            // Nothing cached for this account and folder yet: read it in the background
            String email = accountEmail;
            String folder = this.currentFolder2;
            new Thread(new MailOperationRunnable(this, email, folder, 1), "GuruMail-local-mailbox").start();
            return;
        }
        messageList = new ArrayList<>(cached);
        refreshMailbox();
        renderMailboxList();
    }

    public final void saveQuickReplies(JSONArray replies) {
        getSharedPreferences("appearance", 0).edit().putString("quick_replies", replies.toString()).apply();
    }

    public final void whenTranslationReady(Runnable runnable, Runnable runnable2) {
        if (TranslationEngine.loadEngine(this)) {
            runnable.run();
            return;
        }
        listeners.add(runnable);
        deferredCallbacks.add(runnable2);
        if (isBusy) {
            return;
        }
        android.app.Dialog dialog = activeDialog2;
        if (dialog != null
                && dialog.isShowing()) {
            prepareTranslationEngine();
            return;
        }

        LinearLayout linearLayout = f_2.g(this, 1);
        int dpToPx = dpToPx(24);
        linearLayout.setPadding(dpToPx, dpToPx(8), dpToPx, dpToPx(8));
        TextView textView = new TextView(this);
        textView.setText(R.string.translation_engine_download_message);
        textView.setTextColor(primaryColor);
        textView.setTextSize(15.0f);
        textView.setLineSpacing(dpToPx(2), 1.0f);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(-1, -2));
        loadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        loadingBar.setMax(1000);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, dpToPx(8));
        layoutParams.topMargin = dpToPx(20);
        linearLayout.addView(loadingBar, layoutParams);
        titleView = new TextView(this);
        titleView.setText(R.string.translation_engine_preparing);
        titleView.setTextColor(secondaryTextColor);
        titleView.setTextSize(13.0f);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.topMargin = dpToPx(10);
        linearLayout.addView(titleView, layoutParams2);

        activeDialog2 = new ActivityAlertBuilder(this, this).setTitle(R.string.translation_engine_download_title).setView(linearLayout).setNegativeButton(R.string.cancel, new DialogClickListener2(this, 16)).setPositiveButton(R.string.retry, null).setOnCancelListener(new CancelHandler2(this, 6)).create();
        activeDialog2.setCanceledOnTouchOutside(false);
        activeDialog2.show();
        styleDialog(activeDialog2);
        actionButton = activeDialog2.getButton(-1);
        actionButton.setVisibility(8);
        actionButton.setOnClickListener(new MainMenuClickListener(this, 4));
        prepareTranslationEngine();
    }

    public final void reloadMessages() {
        String toFolderName = toFolderName(multiInboxKey);
        ArrayList unifiedAccounts = accountStore.listUnifiedAccounts();

        String str = multiInboxKey + "\n" + android.text.TextUtils.join("\n", unifiedAccounts);
        if (!str.equals(searchQuery2)) {
            searchQuery2 = str;
            pendingItems.clear();
            messageAccounts.clear();
            messageList.clear();
            isLoading = true;
            reloadFolderMessages();
        }
        ArrayList arrayList = new ArrayList();
        Iterator it = unifiedAccounts.iterator();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            List list = (List) messageCache.get(makeCacheKey(str2, toFolderName));
            if (list == null) {
                final String str3 = currentFolder2;
                new Thread(new ReadReceiptTask(this, unifiedAccounts, toFolderName, str3), "GuruMail-local-unified").start();
                return;
            }
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                arrayList.add(new AccountMessage(str2, (MailMessage) it2.next()));
            }
        }
        arrayList.sort(new MailComparator(5));
        pendingItems.clear();
        pendingItems.addAll(arrayList);
        isLoading = arrayList.isEmpty();
        messageAccounts.clear();
        Iterator it3 = arrayList.iterator();
        while (it3.hasNext()) {
            AccountMessage accountMessage = (AccountMessage) it3.next();
            messageAccounts.put(accountMessage.message, accountMessage.accountName);
        }
        bccText = "";
        reloadFolderMessages();
        refreshMailbox();
    }

    public final void storeMessages(String str, String folder, ArrayList messages) {
        messageCache.put(makeCacheKey(str, folder), new ArrayList(messages));
        accountStore.cacheMessages(str, folder, messages);

        // Queue up to 3 messages of this folder for body archiving.
        String key = str.toLowerCase(Locale.ROOT);
        synchronized (archiveCache) {
            AbstractMap sub = (LinkedHashMap) archiveCache.computeIfAbsent(key,
                    new ObjectFactory(26));
            ArrayList<MailMessage> sorted = new ArrayList<>(messages);
            sorted.sort(new MailComparator(14));
            int count = 0;
            for (MailMessage m : sorted) {
                if (ScheduledNotifier.isExcluded(m)) continue;
                sub.put(m.folder + ":" + m.uid + ":" + m.messageId, m);
                if (++count >= 3) break;
            }
            if (sub.isEmpty() || !archivingFolders.add(key))
                return;
        }

        new Thread(new MailOperationRunnable(this,
                str, key, 5), "GuruMail-archive-bodies").start();
    }

    public final void onTranslationFailed(ChatViewHolder chatViewHolder, Exception exc) {
        chatViewHolder.flag = false;
        updateTranslationView(chatViewHolder);
        View view = chatViewHolder.subtitleView;
        if (view == null || !view.isAttachedToWindow()) {
            return;
        }
        Toast.makeText(this, getString(R.string.translation_failed) + ": "
                + exc.getMessage(), 1).show();
    }

    public final void measureWebContentHeight(WebView webView) {
        if (webView.getParent() == null)
            return;
        // Count only visible content, not blank block boxes around the real body.
        webView.evaluateJavascript("(function(){" + "var b=document.body;if(!b)return 0;" + "var max=0,r=document.createRange(),"
                        + "w=document.createTreeWalker(b,NodeFilter.SHOW_TEXT),n;" + "while(n=w.nextNode()){" + "if(!n.nodeValue||!n.nodeValue.trim())continue;"
                        + "var p=n.parentElement;if(p&&p.closest('script,style,noscript'))continue;" + "r.selectNodeContents(n);"
                        + "var a=r.getClientRects();" + "for(var i=0;i<a.length;i++)if(a[i].width>0&&a[i].height>0)"
                        + "max=Math.max(max,a[i].bottom+window.scrollY);}" + "var imgs=b.querySelectorAll('img');" + "for(var j=0;j<imgs.length;j++){"
                        + "var im=imgs[j];if(im.complete&&im.naturalWidth>0){"
                        + "var q=im.getBoundingClientRect();max=Math.max(max,q.bottom+window.scrollY);}}" + "return Math.ceil(max?max+8:1);})()",
                new WebHeightCallback(this, webView));
    }

    public final void showNewsMenu() {
        String[] strArr = {f_2.k(this, R.string.official_review, new StringBuilder("⭐  ")), f_2.k(this, R.string.telegram_channel, new StringBuilder("📣  ")), f_2.k(this, R.string.version_news, new StringBuilder("📰  ")), f_2.k(this, R.string.check_updates, new StringBuilder("🔄  "))};
        AlertDialog.Builder builder = new ActivityAlertBuilder(this, this);
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.news_updates));
        sb.append(" · v");
        String appVersionName = "?";
        try {
            appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }
        AlertDialog create = builder.setTitle(sb.append(appVersionName).toString()).setAdapter(new ThemedListAdapter(this, this, strArr, 1), new DialogClickListener2(this, 28)).setNegativeButton(R.string.back, null).create();
        create.show();
        styleDialog(create);
    }

    public final void showSearchDialog() {
        LinearLayout linearLayout = f_2.g(this, 1);
        linearLayout.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
        EditText createField = createField(getString(R.string.search_title));
        createField.setText(searchQuery);
        linearLayout.addView(createField);
        EditText createField2 = createField(getString(R.string.tool_sender));
        createField2.setText(filterText);
        linearLayout.addView(createField2);
        EditText createField3 = createField(getString(R.string.tool_account));
        createField3.setText(lastQuery2);
        linearLayout.addView(createField3);
        EditText createField4 = createField(getString(R.string.tool_after));
        EditText createField5 = createField(getString(R.string.tool_before));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        simpleDateFormat.setLenient(false);
        if (filterSinceTime > 0) {
            createField4.setText(simpleDateFormat.format(new Date(filterSinceTime)));
        }
        if (deadline < Long.MAX_VALUE) {
            createField5.setText(simpleDateFormat.format(new Date(deadline - 1)));
        }
        linearLayout.addView(createField4);
        linearLayout.addView(createField5);
        CheckBox checkBox = new CheckBox(this);
        CheckBox checkBox2 = new CheckBox(this);
        checkBox.setText(R.string.tool_only_unread);
        checkBox.setChecked(filterUnread);
        linearLayout.addView(checkBox);
        checkBox2.setText(R.string.tool_only_attachments);
        checkBox2.setChecked(filterStarred);
        linearLayout.addView(checkBox2);
        CheckBox checkBox3 = new CheckBox(this);
        checkBox3.setText(R.string.search_server);
        linearLayout.addView(checkBox3);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(linearLayout);
        AlertDialog create = new ActivityAlertBuilder(this, this).setTitle(R.string.search_title).setView(scrollView).setNegativeButton(R.string.cancel, null).setNeutralButton(R.string.show_all, new DialogClickListener2(this, 22)).setPositiveButton(R.string.search, null).create();
        create.show();
        styleDialog(create);
        create.getButton(-1).setOnClickListener(new SearchClickListener(this, createField4, createField5, simpleDateFormat, createField, createField2, createField3, checkBox, checkBox2, create, checkBox3));
    }

    public final String formatLanguages(List list) {
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            arrayList.add(MailAppUtils.languageLabel((String) it.next(), getCurrentLocale2()));
        }
        return android.text.TextUtils.join(" · ", arrayList);
    }

    public final void translateMessage(MailMessage mailMessage, TextView textView, TextView textView2,
                                  int i, String str) {
        if (!TranslationEngine.loadEngine(this)) {
            whenTranslationReady(new MailTaskRunnable(this, mailMessage, textView, textView2, i, str), new MailSwipeAction(this, mailMessage, 1));
            return;
        }
        ChatViewHolder resolveAccountState = resolveAccountState(mailMessage);
        resolveAccountState.flag = true;
        updateTranslationView(resolveAccountState);

        LanguageIdentifierImpl identifier = o9.a();
        TranslationTask p = identifier.e(mailMessage.body.length() > 2000 ? mailMessage.body.substring(0, 2000) : mailMessage.body);
        TranslationCallback2 translationCallback2 = new TranslationCallback2(this, identifier, resolveAccountState, str, mailMessage, textView, textView2, i);
        p.addOnSuccessListener(TaskExecutors.mainThreadExecutor, translationCallback2);
        p.addOnFailureListener(new TranslationFailureListener(this, identifier, resolveAccountState));
    }

    public final EditText createField(String str) {
        EditText editText = new EditText(this);
        styleEditText(editText, str, true);
        return editText;
    }

    public final void showNotificationSettings() {
        String string = getString(accountStore.hasNotificationSecret() ? R.string.notifications_disable : R.string.notifications_enable);
        SharedPreferences sharedPreferences = getSharedPreferences("notification_settings", 0);
        String[] strArr = {"sound_received", "sound_sent", "sound_failed"};
        String[] strArr2 = {getString(R.string.menu_received_sound), getString(R.string.menu_sent_sound), getString(R.string.menu_failed_sound)};
        String toggleLabel = f_2.A("\ud83d\udd14  ", string);
        String checkLabel = f_2.k(this, R.string.notifications_check, new StringBuilder("\ud83d\udd0e  "));
        StringBuilder receivedBuilder = new StringBuilder("\ud83d\udce5  ").append(strArr2[0]).append(": ");
        String receivedLabel = f_2.k(this,
                sharedPreferences.getBoolean(strArr[0], true) ? R.string.menu_sound_on : R.string.menu_sound_off, receivedBuilder);
        StringBuilder sentBuilder = new StringBuilder("\ud83d\udce4  ").append(strArr2[1]).append(": ");
        String sentLabel = f_2.k(this,
                sharedPreferences.getBoolean(strArr[1], true) ? R.string.menu_sound_on : R.string.menu_sound_off, sentBuilder);
        StringBuilder failedBuilder = new StringBuilder("\u26a0\ufe0f  ").append(strArr2[2]).append(": ");
        int failedRes = sharedPreferences.getBoolean(strArr[2], true) ? R.string.menu_sound_on : R.string.menu_sound_off;
        String[] strArr3 = new String[7];
        strArr3[0] = toggleLabel;
        strArr3[1] = checkLabel;
        String failedLabel = f_2.k(this, failedRes, failedBuilder);
        String foldersLabel = f_2.k(this, R.string.notification_folders, new StringBuilder("\ud83d\udcc1  "));
        String backgroundLabel = f_2.k(this, R.string.notification_background, new StringBuilder("\ud83d\udd0b  "));
        strArr3[2] = receivedLabel;
        strArr3[3] = sentLabel;
        strArr3[4] = failedLabel;
        strArr3[5] = foldersLabel;
        strArr3[6] = backgroundLabel;
        AlertDialog create = f_2.f(this, this, R.string.notifications)
                .setAdapter(new ThemedListAdapter(this, this, strArr3, 1), new ConfirmEmptyListener(this, strArr, sharedPreferences, 1))
                .setNegativeButton("Indietro", new DialogClickListener2(this, 4))
                .setOnCancelListener(new CancelHandler2(this, 3))
                .create();
        create.show();
        styleDialog(create);
    }

    public final void searchLocally() {
        if (searchQuery.isEmpty())
            return;
        String str = searchQuery;
        final int i = loadGeneration;
        java.util.LinkedHashMap linkedHashMap = new java.util.LinkedHashMap();
        for (MailMessage mailMessage : (List<MailMessage>) messageList) {
            linkedHashMap.put(mailMessage, isMultiFolder()
                    ? messageAccounts.get(mailMessage) : accountEmail);
        }
        new Thread(new ResultDeliveryRunnable(this, linkedHashMap, i, str), "GuruMail-local-search").start();
    }

    public final Locale getCurrentLocale2() {
        return getResources().getConfiguration().getLocales().get(0);
    }

    public final void showAccountPicker() {
        selectAccount(new MainActionRunnable(this, 8));
    }

    /**
     * Resolves the display name of a content URI, falling back to "allegato".
     */
    public final String queryDisplayName(Uri uri) {
        try {
            Cursor query = getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        String string = query.getString( 0);
                        if (string == null || string.trim().isEmpty()) {
                            if (query != null)
                                query.close();
                            return "allegato";
                        }
                        query.close();
                        return string;
                    }
                } catch (Throwable th) {
                    try {
                        query.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }
            if (query != null)
                query.close();
        } catch (Exception ignored) {
        }
        return "allegato";
    }

    /**
     * True if the app may post notifications.
     */
    public final boolean hasNotificationPermission() {
        return Build.VERSION.SDK_INT < 33 || checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0;
    }

    public final void searchOnServer() {
        ArrayList arrayList = new ArrayList();
        if (isMultiFolder()) {
            arrayList.addAll(accountStore.listUnifiedAccounts());
        } else if (!lastQuery2.isEmpty()
                && Patterns.EMAIL_ADDRESS.matcher(lastQuery2).matches()) {
            arrayList.add(lastQuery2);
        } else if (!accountEmail.isEmpty()) {
            arrayList.add(accountEmail);
        }
        if (arrayList.isEmpty()) {
            Toast.makeText(this, R.string.search_server_no_account, Toast.LENGTH_LONG).show();
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.search_server_working));
        progressDialog.setCancelable(false);
        progressDialog.show();
        String str = searchQuery;
        int i = ++loadGeneration;
        new Thread(new SearchTask(this, arrayList, str, progressDialog, i, 1), "GuruMail-server-search").start();
    }

    public final String describeTranslationPreference(boolean z) {
        List loadTranslationTargets = MailAppUtils.loadTranslationTargets(getSharedPreferences("appearance", 0), z);
        String string = getString(z ? R.string.translation_outgoing_preference : R.string.translation_preference);
        if (loadTranslationTargets.isEmpty())
            return f_2.A("\ud83c\udf10  ", string);
        return f_2.o(string, ": ").append(formatLanguages(loadTranslationTargets)).toString();
    }

    public final void selectAccount(Runnable runnable) {
        ArrayList accounts = accountStore.listAccountAddresses();
        if (accounts.isEmpty()) {
            showLoginScreen();
            return;
        }
        AlertDialog create = f_2.f(this, this, R.string.change_account).setAdapter(new ThemedListAdapter(this, this, (CharSequence[]) accounts
                .stream().map(new ObjectFactory(21))
                .toArray(new StringArrayFactory(1)), 1), new AccountSelectListener(this, accounts, runnable, 0)).setNegativeButton(R.string.back, new DialogActionListener2(0, this, runnable)).setNeutralButton(R.string.remove_account, new DialogClickListener2(this, 12)).setOnCancelListener(new CancelHandler(0, this, runnable)).create();
        create.show();
        styleDialog(create);
    }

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
            pushFolderHistory();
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
            fetchMultiInbox(false);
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
            refreshList();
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
                        new ConfirmEmptyListener(this, flags, checked, 0))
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
            openFolder(SortingRules.customFolderKey(folderPath));
        } else {
            resetPagingState();
            switchMailbox("MULTI_CUSTOM:" + folderPath, true);
        }
    }

    public final void applyActionToSelection(final String action) {
        ArrayList targetMessages = new ArrayList(selectedMessages);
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
                        ? messageAccounts.get(message) : accountEmail;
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
                ? messageAccounts.get(message) : accountEmail;
        return (account == null ? "" : account.toLowerCase(Locale.ROOT)) + "\n"
                + message.folder + "\n" + message.uid + "\n" + message.messageId;
    }

    public final void openFolder(String folder) {
        if (!accountEmail.isEmpty() || canShowUnified()) {
            if (multiAccountMode || isMultiFolder()) {
                switchMailbox(folder.startsWith("MULTI_") ? folder
                        : "MULTI_" + folder, true);
                return;
            }
            if (currentFolder2.equals(folder)) {
                loadLocalMailbox();
                return;
            }
            pushFolderHistory();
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
            String owner = messageAccounts.get(message);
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
                String folderName = getCurrentMailboxKey();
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
                String folderName2 = getCurrentMailboxKey();
                String historyCacheKey2 = MailAppUtils.appendSignature(
                        historyAccount2, folderName2) + "|" + pivot2;
                List threadCopy = new ArrayList(threadMessages);
                new Thread(new BackgroundTask(this, historyName2,
                        historyCacheKey2, displayName2, historyAccount2, folderName2, pivot2,
                        historyKey2, threadCopy, generation2)).start();
            }
        }
    }

    public final void showAttachmentNotification(String text, Uri downloadedUri, String downloadedMime,
            Exception error) {
        try {
            NotificationManager manager = getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel("attachment_downloads_v1",
                    getString(com.rallavia.gurumail.R.string.attachment_download_channel),
                    NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            boolean success = error == null;
            Notification.Builder builder = new Notification.Builder(this, "attachment_downloads_v1")
                    .setSmallIcon(com.rallavia.gurumail.R.drawable.ic_mail_notification)
                    .setContentTitle(getString(success ? com.rallavia.gurumail.R.string.attachment_saved
                            : com.rallavia.gurumail.R.string.attachment_download_failed))
                    .setContentText(success ? text : getString(com.rallavia.gurumail.R.string.attachment_download_failed))
                    .setCategory(Notification.CATEGORY_PROGRESS)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(success)
                    .setOngoing(false)
                    .setProgress(0, 0, false);
            if (success && downloadedUri != null) {
                Intent open = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(downloadedUri, downloadedMime == null
                                ? "application/octet-stream" : downloadedMime)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                builder.setContentIntent(PendingIntent.getActivity(this, 1201, open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            } else if (error != null && error.getMessage() != null && !error.getMessage().trim().isEmpty()) {
                builder.setStyle(new Notification.BigTextStyle().bigText(error.getMessage()));
            }
            manager.notify(1201, builder.build());
        } catch (SecurityException ignored) {
            // Notifica non consentita: nessun avviso.
        }
    }

    public final void updateLocalArchiveProgress() {
        if (!localArchiveMode) {
            return;
        }
        if (statusText == null) {
            return;
        }
        int archived = 0;
        for (MailMessage message : (List<MailMessage>) messageList) {
            if (AttachmentWriter.isPersisted(message)) {
                archived++;
            }
        }
        statusText.setText(getString(com.rallavia.gurumail.R.string.local_archive_progress, archived, messageList.size()));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accesso Google
        if (requestCode == 913) {
            if (resultCode == RESULT_OK && data != null) {
                try {
                    SignInOptions signInOptions = new SignInOptions();
                    validateOAuthToken(new SignInClient(this, signInOptions).getAccountFromIntent(data));
                } catch (ApiFailure exception) {
                    handleLoginError(exception);
                }
                return;
            }
            handleLoginError(new IllegalStateException("Accesso Google annullato."));
            return;
        }
        // Dettatura vocale
        if (requestCode == 912) {
            EditText target = pendingDictationEditor;
            pendingDictationEditor = null;
            if (resultCode != RESULT_OK || data == null || target == null || target != bodyField || !draftActive
                    || !target.isAttachedToWindow()) {
                return;
            }
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches == null || matches.isEmpty() || matches.get(0) == null
                    || matches.get(0).trim().isEmpty()) {
                Toast.makeText(this, com.rallavia.gurumail.R.string.dictation_no_text, Toast.LENGTH_SHORT).show();
                return;
            }
            String spoken = matches.get(0).trim();
            Editable editable = target.getText();
            int start = Math.max(0, Math.min(dictationSelectionStart, editable.length()));
            int end = Math.max(start, Math.min(dictationSelectionEnd, editable.length()));
            if (start > 0 && !Character.isWhitespace(editable.charAt(start - 1))
                    && !Character.isWhitespace(spoken.charAt(0))) {
                spoken = " " + spoken;
            }
            if (end < editable.length() && !Character.isWhitespace(editable.charAt(end))
                    && !Character.isWhitespace(spoken.charAt(spoken.length() - 1))) {
                spoken = spoken + " ";
            }
            editable.replace(start, end, spoken);
            target.requestFocus();
            target.setSelection(start + spoken.length());
            saveDraft();
        } else if (requestCode == 911) {
            // Sticker scelto dalla galleria
            if (resultCode != RESULT_OK || data == null || data.getData() == null) {
                pendingStickerEditor = null;
                pendingStickerCallback = null;
                return;
            }
            Uri sourceUri = data.getData();
            EditText target = pendingStickerEditor;
            Runnable callback = pendingStickerCallback;
            pendingStickerEditor = null;
            pendingStickerCallback = null;
            if (target == null || !target.isAttachedToWindow()) {
                return;
            }
            try {
                String savedName = MailAppUtils.importSticker(getContentResolver(), sourceUri);
                String displayName = queryDisplayName(sourceUri).replaceFirst("\\.[^.]+$", "");
                EditText nameInput = createField(getString(com.rallavia.gurumail.R.string.sticker_name_hint));
                nameInput.setText(displayName);
                nameInput.setSelection(nameInput.length());
                AlertDialog stickerNameDialog = new ActivityAlertBuilder(this, this)
                        .setTitle(com.rallavia.gurumail.R.string.sticker_add).setView(nameInput)
                        .setNegativeButton(com.rallavia.gurumail.R.string.cancel, null)
                        .setPositiveButton(com.rallavia.gurumail.R.string.tool_save, null).create();
                stickerNameDialog.show();
                stickerNameDialog.setCanceledOnTouchOutside(false);
                styleDialog(stickerNameDialog);
                stickerNameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                        new MailActionListener(this, nameInput, savedName, target, callback, stickerNameDialog));
            } catch (Exception exception) {
                Toast.makeText(this, com.rallavia.gurumail.R.string.sticker_error, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 909) {
            // Icona personalizzata sulla schermata home
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                Uri selectedImage = data.getData();
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                    try (InputStream stream = getContentResolver().openInputStream(selectedImage)) {
                        if (stream == null) {
                            throw new IOException("image unavailable");
                        }
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(stream, null, bounds);
                        int sample = 1;
                        int largest = Math.max(bounds.outWidth, bounds.outHeight);
                        while (largest / sample > 512) {
                            sample *= 2;
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = sample;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try (InputStream decodeStream = getContentResolver().openInputStream(selectedImage)) {
                            Bitmap source = BitmapFactory.decodeStream(decodeStream, null, options);
                            if (source == null) {
                                throw new IOException("invalid image");
                            }
                            requestHomeShortcut(source);
                        }
                    } catch (Exception error) {
                        Toast.makeText(this, com.rallavia.gurumail.R.string.custom_home_icon_failed, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, com.rallavia.gurumail.R.string.custom_home_icon_unsupported, Toast.LENGTH_LONG).show();
                }
            }
            showCustomizeMenu();
        } else if (requestCode == 908) {
            MailAppUtils.promptInstallUpdate(this);
        } else if (requestCode == 910) {
            // Immagine da inserire nella firma
            if (resultCode != RESULT_OK || data == null || data.getData() == null || accountSpinnerAdapter == null
                    || !accountSpinnerAdapter.isAttachedToWindow()) {
                return;
            }
            try {
                Uri imageUri = data.getData();
                String encodedImage = MailAppUtils.encodeImage(getContentResolver(), imageUri);
                BitmapDrawable previewImage = MailAppUtils.decodeDrawable(this, encodedImage);
                if (previewImage == null) {
                    throw new IOException("Formato immagine non supportato");
                }
                int start = Math.max(0, Math.min(accountSpinnerAdapter.getSelectionStart(), accountSpinnerAdapter.getSelectionEnd()));
                int end = Math.max(start, Math.max(accountSpinnerAdapter.getSelectionStart(), accountSpinnerAdapter.getSelectionEnd()));
                SpannableString token = new SpannableString("\ufffc");
                ImageSpan imageSpan = new ImageSpan(previewImage, encodedImage, ImageSpan.ALIGN_BASELINE);
                token.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                accountSpinnerAdapter.getText().replace(start, end, token);
                accountSpinnerAdapter.setSelection(start + 1);
            } catch (Exception error) {
                Toast.makeText(this, com.rallavia.gurumail.R.string.signature_image_error, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 907) {
            // Indirizzo scelto dai contatti
            if (resultCode != RESULT_OK || data == null || data.getData() == null || searchInput == null
                    || !searchInput.isAttachedToWindow()) {
                return;
            }
            try (Cursor contactCursor = getContentResolver().query(
                    data.getData(), new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS},
                    null, null, null)) {
                if (contactCursor != null && contactCursor.moveToFirst()) {
                    searchInput.setText(contactCursor.getString(0));
                    searchInput.setSelection(searchInput.length());
                }
            } catch (Exception error) {
                Toast.makeText(this, "Impossibile leggere l'indirizzo scelto", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 905 || requestCode == 906) {
            // Esportazione (905) o ripristino (906) del backup
            if (resultCode != RESULT_OK || data == null || data.getData() == null) {
                pendingBackupPassword = null;
                refreshList();
                return;
            }
            Uri backupUri = data.getData();
            if (requestCode == 905) {
                startExport(backupUri, true, pendingBackupPassword);
                return;
            }
            LinearLayout backupImportLayout = f_2.g(this, LinearLayout.VERTICAL);
            EditText localBackupPassword = addPasswordField(getString(com.rallavia.gurumail.R.string.backup_password_hint), backupImportLayout);
            AlertDialog localBackupDialog = new ActivityAlertBuilder(this, this)
                    .setTitle(com.rallavia.gurumail.R.string.backup_restore_title)
                    .setMessage(com.rallavia.gurumail.R.string.backup_restore_instruction)
                    .setView(backupImportLayout)
                    .setNegativeButton(com.rallavia.gurumail.R.string.cancel,
                            new DialogClickListener2(this, 29))
                    .setOnCancelListener(new CancelHandler2(this, 11))
                    .setPositiveButton(com.rallavia.gurumail.R.string.backup_restore_action,
                            new ConfirmEmptyListener(this, backupUri, localBackupPassword, 8))
                    .create();
            localBackupDialog.show();
            styleDialog(localBackupDialog);
        } else if (requestCode == 904) {
            // Sfondo personalizzato
            if (resultCode != RESULT_OK || data == null || data.getData() == null) {
                showCustomizeMenu();
                return;
            }
            Uri imageUri = data.getData();
            try {
                getContentResolver().takePersistableUriPermission(imageUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception ignored) {
                // Si prosegue con l'accesso temporaneo.
            }
            final Bitmap selectedWallpaper;
            try {
                selectedWallpaper = decodeScaledBitmap(imageUri);
            } catch (Exception error) {
                Toast.makeText(this, com.rallavia.gurumail.R.string.wallpaper_save_failed, Toast.LENGTH_LONG).show();
                showCustomizeMenu();
                return;
            }
            SharedPreferences appearance = getSharedPreferences("appearance", MODE_PRIVATE);
            float savedX = appearance.getFloat("wallpaper_focus_x", 0.5F);
            float savedY = appearance.getFloat("wallpaper_focus_y", 0.5F);
            float savedZoom = appearance.getFloat("wallpaper_zoom", 1F);
            ZoomableImageView wallpaperEditor =
                    new ZoomableImageView(this, selectedWallpaper, savedX, savedY, savedZoom);
            LinearLayout wallpaperEditorLayout = f_2.g(this, LinearLayout.VERTICAL);
            wallpaperEditorLayout.setPadding(dpToPx(16), dpToPx(4), dpToPx(16), dpToPx(8));
            TextView instruction = createLabel(13,
                    getString(com.rallavia.gurumail.R.string.wallpaper_position_instruction), false);
            instruction.setTextColor(textColor);
            instruction.setGravity(Gravity.CENTER);
            wallpaperEditorLayout.addView(instruction, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int previewHeight = Math.min(dpToPx(520),
                    Math.max(dpToPx(120), (int) ((screenHeight - dpToPx(250)) * 0.72F)));
            LinearLayout.LayoutParams editorParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, previewHeight);
            editorParams.setMargins(0, dpToPx(10), 0, dpToPx(4));
            wallpaperEditorLayout.addView(wallpaperEditor, editorParams);
            final boolean[] positionSaved = {false};
            AlertDialog wallpaperDialog = new ActivityAlertBuilder(this, this)
                    .setTitle(com.rallavia.gurumail.R.string.wallpaper_position)
                    .setView(wallpaperEditorLayout)
                    .setNegativeButton(com.rallavia.gurumail.R.string.cancel, null)
                    .setPositiveButton(com.rallavia.gurumail.R.string.tool_save, new DialogClickHandler2(
                            this, imageUri, wallpaperEditor, selectedWallpaper, positionSaved, 0))
                    .create();
            wallpaperDialog.setOnDismissListener(new DismissRecycleListener(this, positionSaved, selectedWallpaper));
            wallpaperDialog.show();
            wallpaperDialog.setCanceledOnTouchOutside(false);
            styleDialog(wallpaperDialog);
        } else if (requestCode == 902) {
            // Allegati scelti per la composizione
            if (resultCode == RESULT_OK && data != null) {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int index = 0; index < data.getClipData().getItemCount(); index++) {
                        Uri uri = data.getClipData().getItemAt(index).getUri();
                        if (!attachmentUris2.contains(uri)) {
                            try {
                                getContentResolver().takePersistableUriPermission(uri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (SecurityException ignored) {
                                // Permesso persistente non concesso.
                            }
                            attachmentUris2.add(uri);
                        }
                    }
                } else if (data.getData() != null) {
                    Uri uri = data.getData();
                    if (!attachmentUris2.contains(uri)) {
                        try {
                            getContentResolver().takePersistableUriPermission(uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (SecurityException ignored) {
                            // Permesso persistente non concesso.
                        }
                        attachmentUris2.add(uri);
                    }
                }
                renderAttachments();
            }
        } else if (requestCode == 901) {
            // Salvataggio di un allegato nella posizione scelta
            MailMessage message = pendingSaveMessage;
            MailItem attachment = pendingSaveAttachment;
            String folder = pendingSaveEmail;
            String preferredRoot = pendingSavePassword;
            pendingSaveMessage = null;
            pendingSaveAttachment = null;
            pendingSaveEmail = null;
            pendingSavePassword = null;
            attachmentSaving = false;
            if (resultCode != RESULT_OK || data == null || data.getData() == null || message == null
                    || attachment == null || folder == null || preferredRoot == null || isAttachmentSaving) {
                return;
            }
            isAttachmentSaving = true;
            Uri saveUri = data.getData();
            String attachmentName = attachment.fileName == null
                    ? getString(com.rallavia.gurumail.R.string.attachment_file) : attachment.fileName;
            long attachmentSize = attachment.size;
            long estimatedTotal = attachmentSize > 0L
                    && attachmentSize <= Long.MAX_VALUE / 2 ? 2L * attachmentSize : 0L;
            AtomicBoolean cancelled = new AtomicBoolean(false);
            AtomicLong recordedBytes = new AtomicLong(0L);
            AtomicLong lastUpdate = new AtomicLong(0L);
            Handler uiHandler = new Handler(Looper.getMainLooper());
            showDownloadProgress(attachmentName, estimatedTotal, 0L);
            Thread[] holder = new Thread[1];
            AttachmentDownloader saveTask = new AttachmentDownloader(this, recordedBytes,
                    lastUpdate, attachmentSize, cancelled, attachmentName, estimatedTotal, folder, preferredRoot,
                    message, attachment, saveUri, uiHandler);
            Thread saveThread = holder[0] = new Thread(saveTask, "GuruMail-attachment-save");
            uiHandler.postDelayed(new FolderMoveTask(this, cancelled, holder, attachmentName, 2), 90000L);
            saveThread.start();
        }
    }

    @Override
    public final void onBackPressed() { handleBackRequest(); }

    @Override public final void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        loadWallpaper();
        if (localArchiveMode && !accountEmail.isEmpty()) {
            refreshList();
        } else if (!currentStatusText.isEmpty() && !activeAccountKey.isEmpty()) {
            submitMessages(pendingMessages);
        } else {
            if (topBarLayout != null) {
                topBarLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            }
            if (contentLayout != null) {
                contentLayout.requestApplyInsets();
                contentLayout.requestLayout();
            }
            refreshUndoBar();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.accountStore = new MailStore(this);
        this.loadAppearance();
        this.appLocked = this.getSharedPreferences("security", 0).getBoolean("app_lock", false);
        Intent intent = this.getIntent();
        if (intent != null && ("com.rallavia.gurumail.OAUTH_COMPLETE".equals(intent.getAction()) || "com.rallavia.gurumail.OAUTH_COMPLETE_CANCEL".equals(intent.getAction()))) {
            this.showLoginScreen();
            this.handleUnifiedOAuthResult(this.getIntent());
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
                        this.showManualAccountForm();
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

    @Override
    public final void onDestroy() {
        this.stopSpinner();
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
                if (!token.cancelled && !token.committed) {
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
        if (!this.handleUnifiedOAuthResult(intent) && !this.handleNotificationIntent(intent)) {
            this.handleMailtoIntent(intent);
        }
    }

    @Override
    public final void onPause() {
        this.animateRefresh = false;
        this.saveDraft();
        this.saveLoginDraft();
        this.lastRefreshTime2 = SystemClock.elapsedRealtime();
        this.stopSpinner();
        this.stopSpinner();
        this.mainHandler2.removeCallbacks(this.backPressedCallback2);
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 903) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                this.startNotifications();
            } else {
                this.isDeleting = true;
                Toast.makeText(this, R.string.notification_permission_needed, Toast.LENGTH_LONG).show();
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
                Toast.makeText(this, "Avatar non attivati: autorizza l\u2019accesso ai contatti per usare questa opzione", Toast.LENGTH_LONG).show();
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
            showUnlockBanner();
            CloseDialogListener unlockTask = new CloseDialogListener(this, 8);
            Runnable fallback = new CacheEvictionTask(1);
            this.authenticateBiometric(unlockTask, fallback);
        }
        if (this.accountStore != null) {
            for (Object item : this.accountStore.loadMailOperations(null)) {
                this.prepareAccount(((MailAccount) item).address);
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
            this.maybeRequestNotifications();
            if (this.attachmentsReady) {
                this.updateRefreshIndicator();
            }
            if (!this.pendingFolder.isEmpty() && this.pendingFolder.equals(this.currentStatusText) && this.refreshButton != null && this.refreshButton.isAttachedToWindow()) {
                this.startRotation(this.refreshButton);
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
        AlertDialog dialog = f_2.f(this, this, R.string.quick_replies).setItems(titles, new DialogClickHandler2(this, quickReplies, subject, recipient, account, 1)).setPositiveButton(quickReplies.length() == 0 ? R.string.quick_reply_add : R.string.quick_reply_manage, new MailDialogClickListener(this, recipient, subject, account, 1)).setNegativeButton(R.string.cancel, null).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        this.styleDialog(dialog);
    }

    public final void rebuildMailLayout(String title, Runnable backAction, boolean keepChat) {
        if (!keepChat) {
            progressLabel = "";
            progressDetail = "";
            progressGeneration += 1L;
            Dialog dialog = progressDialog;
            if (dialog != null) {
                dialog.dismiss();
                progressDialog = null;
            }
        }
        mainHandler.removeCallbacks(refreshTask);
        cancelPendingWork();
        refreshPending = false;
        for (ChatViewHolder state : (HashSet<ChatViewHolder>) activeViews) {
            state.titleView = null;
            state.subtitleView = null;
        }
        activeViews.clear();
        clearSelection();
        lastQuery = null;
        loginFields = null;
        folderSpinner = null;
        loadGeneration++;

        Runnable resolvedBack;
        if (!isMainScreen && backAction == null) {
            if (accountStore.listAccountAddresses().isEmpty()) {
                resolvedBack = new ActivityAction(this, 11);
            } else {
                resolvedBack = new ActionRunnable(this, 19);
            }
        } else {
            resolvedBack = backAction;
        }
        pendingAction = resolvedBack;

        boolean hadBody = composeEnabled;
        composeEnabled = false;


        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.TRANSPARENT);

        getWindow().setStatusBarColor(highlightColor);
        getWindow().setNavigationBarColor(highlightColor);
        getWindow().getDecorView().setSystemUiVisibility(
                darkMode ? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        );
        FrameLayout contentStack = new FrameLayout(this);
        contentFrame = contentStack;

        contentLayout2 = new LinearLayout(this);
        contentLayout2.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout2.setBackground(createGradientBackground());

        if (bottomBar != null && bottomBar.getParent() == bottomContainer) bottomContainer.removeView(bottomBar);
        bottomBar = null;

        if (keepChat && isTabletLayout() && !rowViews.isEmpty()) {
            LinearLayout sidebar = f_2.g(this, 1);
            sidebar.setBackgroundColor(canvasColor);

            sidebar.addView(createPrimaryButton(backLabel.isEmpty() ? getString(R.string.back) : backLabel,
                    new MainActionRunnable(this, 5)));

            ScrollView sidebarScroll = new ScrollView(this);
            LinearLayout sidebarContent = f_2.g(this, 1);
            sidebarContent.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
            sidebarScroll.addView(sidebarContent);
            LinkedHashMap<String, List<MailMessage>> threadMap = new LinkedHashMap<>();
            for (MailMessage msg : loadedMessages) {
                String accountKey = filterActive
                        ? messageAccounts.get(msg)
                        : activeAccount;
                if (accountKey != null) {
                    ((List<MailMessage>) threadMap.computeIfAbsent(buildThreadKey(accountKey, msg, filterActive),
                            new ObjectFactory(23))).add(msg);
                }
            }

            int viewIndex = 0;
            for (TextView header : rowViews) {
                String threadKey = String.valueOf(header.getTag());
                List<MailMessage> thread = threadMap.get(threadKey.toLowerCase(Locale.ROOT));
                if (thread == null || thread.isEmpty()) continue;

                MailMessage top = thread.get(0);
                boolean unread = thread.stream().anyMatch(m -> m.unread || m.newArrival);
                String rowTitle = top.outgoing
                        ? getString(R.string.to_recipient,
                        top.from.equalsIgnoreCase(top.address) ? top.address : (top.from + " · " + top.address))
                        : top.from;
                String accountLabel = filterActive ? threadKey.substring(0, threadKey.indexOf('\n')) + "\n" : "";

                TextView row = createLabel(14,
                        (unread ? "● " + getString(R.string.unread) + "\n" : "")
                                + accountLabel
                                + rowTitle + " · " + thread.size() + "\n"
                                + top.subject + "\n"
                                + formatDate(top.date), true);
                row.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
                row.setMaxLines(5);
                row.setEllipsize(TextUtils.TruncateAt.END);

                int rowColor = filterActive ? ((viewIndex++ & 1) == 0 ? accentColor2 : alternateColor) : (top.outgoing ? alternateColor : accentColor2);
                GradientDrawable rowBg = createRoundedBackground(rowColor, 12);

                if (unread) rowBg.setStroke(dpToPx(strokeWidth), selectedStrokeColor2);
                if ((accountEmail + "\n" + activeAccountKey).equalsIgnoreCase(threadKey)) {
                    rowBg.setStroke(dpToPx(strokeWidth), selectedStrokeColor);
                }

                row.setBackground(rowBg);
                row.setTextColor(contrastingTextColor(rowColor));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.setMargins(0, dpToPx(4), 0, dpToPx(4));
                sidebarContent.addView(row, params);

                row.setOnClickListener(new MessageRowClickListener(this, top, thread, 0));
            }

            if (excessCount > 0) {
                sidebarContent.addView(createPrimaryButton(getString(R.string.mail_show_more, excessCount),
                        new MainActionRunnable(this, 6)));
            }

            sidebarScroll.post(new ScrollPositionRunnable(this, 11, sidebarScroll));
            sidebarScroll.setOnScrollChangeListener(new ScrollListener(this, 1));

            sidebar.addView(sidebarScroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));
            bottomBar = sidebar;
            contentLayout2.addView(sidebar, new LinearLayout.LayoutParams(computeDialogWidth(), -1));
        }

        if (!keepChat && autoSave && isTabletLayout()) {
            contentLayout2.addView(contentLayout, new LinearLayout.LayoutParams(computeDialogWidth(), -1));

            FrameLayout spacer = new FrameLayout(this);
            TextView hint = createLabel(18, getString(R.string.tablet_select_conversation), false);
            hint.setGravity(Gravity.CENTER);
            hint.setTextColor(contrastingTextColor(hintColor));
            hint.setPadding(dpToPx(18), dpToPx(12), dpToPx(18), dpToPx(12));
            hint.setBackground(createRoundedBackground(hintColor, 18));

            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int sidebarWidth = this.computeDialogWidth();
            hint.setMaxWidth(Math.max(dpToPx(180), screenWidth - sidebarWidth - dpToPx(40)));
            spacer.addView(hint, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            contentLayout2.addView(spacer, new LinearLayout.LayoutParams(0, -1, 1.0f));
        } else {
            contentLayout2.addView(contentLayout, new LinearLayout.LayoutParams(0, -1, 1.0f));
        }

        contentStack.addView(contentLayout2, new FrameLayout.LayoutParams(-1, -1));

        isItalic = false;

        actionBarLayout = new LinearLayout(this);
        actionBarLayout.setGravity(Gravity.CENTER);
        actionBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        actionBarLayout.setPadding(dpToPx(14), 0, dpToPx(16), 0);
        actionBarLayout.setBackground(createRoundedBackground(backToTopColor, 24));
        actionBarLayout.setElevation(dpToPx(8));


        int textColor = contrastingTextColor(backToTopColor);


        IconView arrowIcon = new IconView(this, "up", textColor);
        actionBarLayout.addView(arrowIcon, new LinearLayout.LayoutParams(dpToPx(24), dpToPx(24)));

        TextView topLabel = createLabel(14, getString(R.string.back_to_top), true);
        topLabel.setTextColor(textColor);
        topLabel.setPadding(dpToPx(7), 0, 0, 0);
        actionBarLayout.addView(topLabel, new LinearLayout.LayoutParams(-2, -2));

        actionBarLayout.setOnClickListener(new MainMenuClickListener(this, 3));

        actionBarLayout.setContentDescription(getString(R.string.back_to_top));
        actionBarLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(-2, dpToPx(48), Gravity.BOTTOM | Gravity.END);
        buttonParams.setMargins(dpToPx(16), 0, dpToPx(16), dpToPx(16));

        contentStack.addView(actionBarLayout, buttonParams);

        contentLayout.setOnApplyWindowInsetsListener(new WindowInsetsListener(this));

        if (headerLayout == null) {
            headerLayout = new LinearLayout(this);
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            bottomContainer = new FrameLayout(this);

            headerLayout.addView(contentStack, new LinearLayout.LayoutParams(-1, 0, 1.0f));
            headerLayout.addView(bottomContainer, new LinearLayout.LayoutParams(-1, -2));
            setContentView(headerLayout);
        } else {
            headerLayout.removeViewAt(0);
            headerLayout.addView(contentStack, 0, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        }

        contentLayout.requestApplyInsets();

        LinearLayout heroBox = new LinearLayout(this);
        heroBox.setGravity(Gravity.CENTER_VERTICAL);
        heroBox.setBackgroundColor(backgroundColor);
        heroBox.setPadding(dpToPx(10), 0, dpToPx(10), 0);

        if (isMainScreen) {

            TextView mainMenuButton = createActionChip("☰", R.string.menu_title, new ActivityAction(this, 13));
            mainMenuButton.setTextColor(contrastingTextColor(backgroundColor));
            heroBox.addView(mainMenuButton, new LinearLayout.LayoutParams(dpToPx(46), dpToPx(52)));
            TextView titleView = createLabel(21, "GuruMail", true);
            SpannableString appTitle = new SpannableString("GuruMail");
            appTitle.setSpan(new ForegroundColorSpan(contrastingTextColor(backgroundColor)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            appTitle.setSpan(new ForegroundColorSpan(findReadableColor(accentColor4, backgroundColor, 3.0)), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            appTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(appTitle);
            titleView.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
            titleView.setGravity(Gravity.CENTER);
            heroBox.addView(titleView, new LinearLayout.LayoutParams(0, dpToPx(56), 1.0f));
            TextView searchButton = createActionChip("⌕", R.string.search_loaded, new ActivityAction(this, 14));
            searchButton.setTextColor(contrastingTextColor(backgroundColor));
            heroBox.addView(searchButton, new LinearLayout.LayoutParams(dpToPx(46), dpToPx(52)));
        } else {
            if (resolvedBack != null) {
                TextView backButtonView = createActionChip("‹", R.string.back, resolvedBack);
                backButtonView.setTextSize(30.0f);
                backButtonView.setTextColor(contrastingTextColor(backgroundColor));
                heroBox.addView(backButtonView, new LinearLayout.LayoutParams(dpToPx(46), dpToPx(52)));
            }

            if (hadBody) {
                TextView attachButton = createActionChip("⌁", R.string.attach, new ActivityAction(this, 15));
                attachButton.setTextColor(contrastingTextColor(backgroundColor));
                heroBox.addView(attachButton, new LinearLayout.LayoutParams(dpToPx(42), dpToPx(52)));
            }

            TextView titleTextView = createLabel(17, title, true);
            titleTextView.setTextColor(contrastingTextColor(backgroundColor));
            titleTextView.setSingleLine(true);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            titleTextView.setPadding(dpToPx(2), dpToPx(12), dpToPx(8), dpToPx(12));
            heroBox.addView(titleTextView, new LinearLayout.LayoutParams(0, dpToPx(56), 1.0f));

            if (hadBody) {
                TextView sendButton = createActionChip("➤", R.string.send, new ActivityAction(this, 16));
                sendButton.setBackground(createRoundedBackground(badgeColor, 24));
                sendButton.setTextColor(-1);
                heroBox.addView(sendButton, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
            }
        }

        contentLayout.addView(heroBox);

        MessageListView listView = new MessageListView(this, this);
        messageListView = listView;
        listView.setOnScrollChangeListener(new ScrollListener(this, 0));
        listView.addOnLayoutChangeListener(new LayoutChangeListener(this));

        contentLayout.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        listView.setBackground(createGradientBackground());
        loadWallpaper();

        messageContainer = new LinearLayout(this);
        messageContainer.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(16));
        messageContainer.setOrientation(LinearLayout.VERTICAL);
        contentLayout2 = messageContainer; // the screens add their content to the column, not to the row built above
        listView.addView(messageContainer, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        refreshUndoBar();
        if (appLocked && getSharedPreferences("security", 0).getBoolean("app_lock", false)) {
            removeBannerView();
            showUnlockBanner();
        }
    }

    public final void openLink(String link, Runnable callback) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception ignored) {
            Toast.makeText(this, R.string.link_unavailable, Toast.LENGTH_LONG).show();
        }

        callback.run();
    }

    public final void showDownloadProgress(String fileName, long totalBytes, long downloadedBytes) {
        try {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(
                    DOWNLOAD_NOTIFICATION_CHANNEL,
                    getString(R.string.attachment_download_channel),
                    NotificationManager.IMPORTANCE_LOW
            ));

            int maxProgress = totalBytes > 0L ? 100 : 0;
            int currentProgress = totalBytes > 0L ? (int) Math.min(100L, Math.max(0L, downloadedBytes * 100L / totalBytes)) : 0;
            Notification notification = new Notification.Builder(this, DOWNLOAD_NOTIFICATION_CHANNEL)
                    .setSmallIcon(R.drawable.ic_mail_notification)
                    .setContentTitle(getString(R.string.attachment_saving))
                    .setContentText(fileName)
                    .setCategory(Notification.CATEGORY_PROGRESS)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setProgress(maxProgress, currentProgress, totalBytes <= 0L)
                    .build();
            manager.notify(DOWNLOAD_NOTIFICATION_ID, notification);
        } catch (SecurityException ignored) {
        }
    }

    public final void bindMessagePreview(
            TextView previewBody,
            LinearLayout imageContainer,
            LinearLayout attachmentLayout,
            TextView metaView,
            MailMessage message,
            int generation
    ) {
        if (loadGeneration != generation || !previewBody.isAttachedToWindow()) {
            return;
        }
        ScrollAnchor anchor = getScrollAnchor();
        boolean shouldRestoreAnchor = false;
        if (anchor != null && messageContainer != null && previewBody.getParent() instanceof View) {
            View textParent = (View) previewBody.getParent();
            View anchorView = null;

            for (int i = 0; i < messageContainer.getChildCount(); i++) {
                View child = messageContainer.getChildAt(i);
                if (anchor.key.equals(child.getTag())) {
                    anchorView = child;
                    break;
                }
            }

            if (anchorView != null && textParent.getTop() < anchorView.getTop()) {
                shouldRestoreAnchor = true;
            }
        }

        if (isCleanView) {
            String clean = QuoteStripper.stripQuotes(message.body, message.html);
            previewBody.setText(clean.isEmpty() ? getString(R.string.clean_body_empty) : clean);
            if (!clean.isEmpty()) {
                translateInto(message, clean, translationLanguage, previewBody, generation);
            }
            if (shouldRestoreAnchor) {
                messageListView.post(new CallbackRunnable(this, generation, anchor, 4));
            }
            return;
        }
        String translatedBody = resolveAccountState(message).name;
        CharSequence displayBody = translatedBody == null ? buildStyledBody(message.body, message) : stripQuotedText(translatedBody);
        previewBody.setText(displayBody);
        applyLinkStyle(previewBody);
        setupImageToggle(previewBody, attachmentLayout, metaView, message);
        updateTranslationView(resolveAccountState(message));

        if (imageContainer != null) {
            renderAttachments(imageContainer, message);
            if (imageContainer.getTag() instanceof ImageView) {
                ((ImageView) imageContainer.getTag()).setVisibility(attachmentsWithoutSignatures(message).isEmpty() ? View.INVISIBLE : View.VISIBLE);
            }
        }

        if (previewBody.getTag() instanceof TextView && !message.body.isEmpty()) {
            detectLanguage(message, (TextView) previewBody.getTag(), generation);
        }

        if (shouldRestoreAnchor) {
            messageListView.post(new CallbackRunnable(this, generation, anchor, 4));
        }
    }

    public final void showReactionPicker(String accountKey, MailMessage sentMessage) {
        String[] reactions = {
                "\uD83D\uDC4D\uD83C\uDFFB", "\uD83D\uDE42", "\uD83D\uDE00", "\u2764\ufe0f", "\uD83D\uDE02",
                "\uD83E\uDD17", "\uD83D\uDE18", "\uD83E\uDD70", "\uD83D\uDE31", "\uD83E\uDD2D",
                "\u2639\ufe0f", "\uD83E\uDD79", "\uD83D\uDE2D", "\uD83D\uDE0E", "\uD83C\uDF89",
                "\uD83D\uDE09", "\uD83D\uDE2A", "\uD83D\uDE1D", "\uD83C\uDF7E", "\uD83D\uDE30",
                "\uD83E\uDD14", "\uD83E\uDD1D\uD83C\uDFFB", "\uD83D\uDE45\uD83C\uDFFB", "\uD83E\uDD26\uD83C\uDFFB", "\uD83E\uDD37\uD83C\uDFFB",
                "\uD83D\uDC4E\uD83C\uDFFB", "\uD83D\uDE21", "\uD83D\uDD95\uD83C\uDFFB", "\uD83E\uDD71", "\uD83D\uDCA9"
        };
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(5);
        grid.setPadding(dpToPx(8), dpToPx(5), dpToPx(8), dpToPx(5));
        AlertDialog.Builder builder = new ActivityAlertBuilder(this, this)
                .setTitle(getString(R.string.reaction_reply_to, accountKey));
        ScrollView container = new ScrollView(this);
        container.setFillViewport(true);
        container.addView(grid);
        AlertDialog dialog = builder.setView(container)
                .setNegativeButton(R.string.cancel, null)
                .create();

        for (String reaction : reactions) {
            TextView text = createLabel(26, reaction, false);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, dpToPx(4), 0, dpToPx(4));
            text.setIncludeFontPadding(true);
            text.setContentDescription(getString(R.string.react_with, reaction));

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            text.setMinHeight(dpToPx(56));
            params.width = 0;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);

            grid.addView(text, params);
            text.setOnClickListener(new ClickActionListener(this, dialog, reaction, accountKey, sentMessage, 1));
        }
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        styleDialog(dialog);
    }

    public final void showGeminiError(Exception error) {
        int message = R.string.gemini_failed;
        if (error instanceof GeminiHttpException) {
            int status = ((GeminiHttpException) error).statusCode;
            if (status == 401 || status == 403) {
                message = R.string.gemini_auth_failed;
            } else if (status == 404) {
                message = R.string.gemini_model_failed;
            } else if (status == 429) {
                message = R.string.gemini_quota;
            }
        } else if (error instanceof SocketTimeoutException) {
            message = R.string.gemini_timeout;
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public final void openFolder2(String folder) {
        boolean multi=isMultiFolder() || multiAccountMode;
        if ("INBOX".equals(folder) && accountStore.listAccountAddresses().size()>1) {
            if (accountStore.listUnifiedAccounts().isEmpty()) { showUnifiedSelectionDialog(new ActivityAction(this,18)); return; }
            if (multi) switchMailbox("MULTI_INBOX",true); else openMultiFolder(folder); return;
        }
        if (multi) switchMailbox("MULTI_".concat(folder),true); else switchFolder(folder);
    }

    public final void openMultiFolder(String folder){
        cancelPendingWork(); currentAccount3=accountEmail; ccText=accountName; savedFolder=currentFolder2;
        savedMessages=messageList; multiAccountMode=true; currentFolder2=multiInboxKey="MULTI_"+folder; reloadMessages();
    }

    public final void renderAttachments(final LinearLayout attachmentsLayout, final MailMessage message){

        if(attachmentsLayout==null)return;

        attachmentsLayout.removeAllViews();

        ArrayList<MailItem> attachments=attachmentsWithoutSignatures(message);

        for(final MailItem attachment:attachments){

            int background=mimeCategory(attachment==null?null:attachment.mimeType);
            int rowBackground=blendColors(message.outgoing?bgColorSelected:bgColorNormal,highlightColor,.52f);

            final LinearLayout attachmentRow=new LinearLayout(this);

            attachmentRow.setOrientation(LinearLayout.HORIZONTAL);
            attachmentRow.setGravity(Gravity.CENTER_VERTICAL);
            attachmentRow.setPadding(dpToPx(8),dpToPx(8),dpToPx(6),dpToPx(8));

            GradientDrawable rowDrawable=createRoundedBackground(rowBackground,14);

            if(hasStroke){
                rowDrawable.setStroke(dpToPx(strokeWidth),strokeColor);
            }

            attachmentRow.setBackground(rowDrawable);
            attachmentRow.setFocusable(true);
            attachmentRow.setClickable(true);

            String name=attachment.mimeType==null?"":attachment.mimeType.toLowerCase(Locale.ROOT);

            String label;

            if(isImageAttachment(attachment)){

                String extension;

                if(name.startsWith("image/")){

                    extension=name.substring(6);

                }else{

                    String fileName=attachment.fileName;

                    extension=fileName==null?
                            "":
                            fileName.lastIndexOf('.')>=0&&fileName.lastIndexOf('.')<fileName.length()-1?
                            fileName.substring(fileName.lastIndexOf('.')+1):
                            "";
                }

                label="IMG · "+extension.toUpperCase(Locale.ROOT);

            }else if(name.equals("application/pdf")){

                label="PDF";

            }else if(name.startsWith("text/")){

                label="TXT";

            }else{

                String fileName=attachment.fileName==null?"":attachment.fileName;

                int dotIndex=fileName.lastIndexOf('.');

                label=dotIndex>=0&&dotIndex<fileName.length()-1?
                        fileName.substring(dotIndex+1).toUpperCase(Locale.ROOT):
                        "FILE";
            }

            String iconType=label.startsWith("IMG")?"image":"draft";

            final FrameLayout labelBox=new FrameLayout(this);

            labelBox.setBackground(createRoundedBackground(background,10));

            IconView attachmentIcon=new IconView(this,iconType,contrastingTextColor(background));

            FrameLayout.LayoutParams iconParams=new FrameLayout.LayoutParams(dpToPx(26),dpToPx(26));

            iconParams.gravity=Gravity.CENTER;

            labelBox.addView(attachmentIcon,iconParams);

            attachmentRow.addView(labelBox,new LinearLayout.LayoutParams(dpToPx(56),dpToPx(52)));

            // Images up to 2 MiB get a thumbnail, cached by account, message and part.
            if(isImageAttachment(attachment)&&attachment.size<=2097152L){

                String ownerAccount=(multiAccountMode||isMultiFolder())?
                        messageAccounts.get(message):
                        null;

                if(ownerAccount==null){
                    ownerAccount=accountEmail;
                }

                String[] values=accountStore==null?
                        null:
                        accountStore.loadAccount(ownerAccount);

                if(values==null&&ownerAccount.equalsIgnoreCase(accountEmail)){

                    values=new String[]{accountEmail,accountName};
                }

                if(values!=null){

                    final String account=values[0];

                    String ownerName=values[1];

                    String key=(account.toLowerCase(Locale.ROOT))+"|"+
                            message.folder+"|"+
                            message.messageId+"|"+
                            message.uid+"|"+
                            (attachment.contentId==null?
                                    attachment.partId:
                                    attachment.contentId);

                    labelBox.setTag(key);

                    Bitmap cached=(Bitmap)imageCache.get(key);

                    ImageView preview=new ImageView(this);

                    preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    preview.setBackground(createRoundedBackground(0xffe5eaf0,10));
                    preview.setClipToOutline(true);

                    labelBox.addView(preview,new FrameLayout.LayoutParams(-1,-1));

                    if(cached!=null){

                        preview.setImageBitmap(cached);
                        attachmentIcon.setVisibility(View.GONE);

                    }else{

                        labelBox.post(new ImageLoadTask(this,labelBox,key,account,ownerName,
                                        message, attachment,
                                        preview,attachmentIcon));
                    }
                }
            }

            final LinearLayout textBox=new LinearLayout(this);

            textBox.setOrientation(LinearLayout.VERTICAL);
            textBox.setGravity(Gravity.CENTER_VERTICAL);
            textBox.setPadding(dpToPx(10),0,dpToPx(4),0);

            String fileName=attachment.fileName==null?
                    getString(R.string.attachment_file):
                    attachment.fileName;

            TextView title=createLabel(13,fileName,true);

            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setTextColor(contrastingTextColor(rowBackground));
            title.setPadding(0,0,0,dpToPx(2));

            long kb=Math.max(1L,(attachment.size+1023L)/1024L);

            String size=attachment.size>0L?
                    getString(R.string.attachment_size_kb,kb):
                    "";

            TextView meta=createLabel(11,size.isEmpty()?label:label+" · "+size,false);

            meta.setSingleLine(true);
            meta.setEllipsize(TextUtils.TruncateAt.END);
            meta.setTextColor(secondaryTextColor);
            meta.setPadding(0,0,0,0);

            textBox.addView(title);
            textBox.addView(meta);

            attachmentRow.addView(textBox,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));

            TextView download=createLabel(20,"↓",true);

            download.setGravity(Gravity.CENTER);
            download.setTextColor(contrastingTextColor(rowBackground));
            download.setContentDescription(getString(R.string.download_attachment_named,
                    attachment.fileName==null?
                            getString(R.string.attachment_file):
                            attachment.fileName));
            download.setPadding(0,0,0,0);

            attachmentRow.addView(download,new LinearLayout.LayoutParams(dpToPx(40),dpToPx(44)));

            download.setOnClickListener(new MailClickAction(this, message, attachment));

            attachmentRow.setContentDescription(getString(isViewableAttachment(attachment)?
                            R.string.attachment_open_named:
                            R.string.download_attachment_named,
                    attachment.fileName==null?
                            getString(R.string.attachment_file):
                            attachment.fileName));

            attachmentRow.setOnClickListener(new MailClickAction(this, attachment, message));

            LinearLayout.LayoutParams rowParams=new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            rowParams.setMargins(0,dpToPx(3),0,dpToPx(3));

            attachmentsLayout.addView(attachmentRow,rowParams);
        }
    }

    public final void updateScrollToTopVisibility(){
        if(actionBarLayout==null||messageListView==null)return;
        int threshold=Math.max(dpToPx(320),messageListView.getHeight()*2);
        int visibility=bottomPaddingApplied&&messageListView.getScrollY()>=threshold?
                View.VISIBLE:
                View.GONE;
        if(actionBarLayout.getVisibility()!=visibility)actionBarLayout.setVisibility(visibility);
    }

    public final void showSignatureAccountDialog(){
        ArrayList<String>accounts=accountStore.listAccountAddresses();
        if(accounts.isEmpty())return;
        boolean[] checked=new boolean[accounts.size()]; ArrayList<String> selected=new ArrayList<>();
        for(int i=0;i<accounts.size();i++)if(checked[i]=accounts.get(i).equalsIgnoreCase(accountEmail))selected.add(accounts.get(i));
        AlertDialog dialog=f_2.f(this,this,R.string.signature_choose_accounts)
                .setMultiChoiceItems(accounts.toArray(new String[0]),checked,new MultiChoiceListener(accounts,selected,0))
                .setNegativeButton(R.string.back,new DialogClickListener2(this,23))
                .setPositiveButton(R.string.signature_edit,new AccountActionsListener(this,selected,5))
                .setOnCancelListener(new CancelHandler2(this,10)).create();
        dialog.show(); dialog.setCanceledOnTouchOutside(false); styleDialog(dialog);
    }

    public final void showGeminiSettingsDialog(){
        LinearLayout root=f_2.g(this,LinearLayout.VERTICAL); root.setPadding(dpToPx(18),dpToPx(8),dpToPx(18),dpToPx(8));
        root.addView(createLabel(14,getString(R.string.gemini_settings_info),false));
        CheckBox enabled=new CheckBox(this); enabled.setText(R.string.gemini_enable); enabled.setTextColor(textColor);
        enabled.setChecked(getSharedPreferences("appearance",0).getBoolean("gemini_enabled",false)); root.addView(enabled);
        root.addView(createLabel(13,getString(R.string.gemini_key),true)); EditText key=addPasswordField(getString(R.string.gemini_key),root);
        key.setText(accountStore.getGeminiApiKey()); key.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        root.addView(createLabel(13,getString(R.string.gemini_text_model),true)); EditText text=createField(getString(R.string.gemini_text_model));
        text.setText(getSharedPreferences("appearance",0).getString("gemini_text_model","gemini-3.8-flash")); root.addView(text);
        root.addView(createLabel(13,getString(R.string.gemini_speech_model),true)); EditText speech=createField(getString(R.string.gemini_speech_model));
        speech.setText(getSharedPreferences("appearance",0).getString("gemini_speech_model","gemini-3.8-flash-lite-tts")); root.addView(speech);
        root.addView(createPrimaryButton(getString(R.string.gemini_get_key),new ActivityAction(this,17)));
        ScrollView scroll=new ScrollView(this); scroll.addView(root);
        AlertDialog dialog=new ActivityAlertBuilder(this,this).setTitle(R.string.gemini_settings).setView(scroll)
                .setNegativeButton(R.string.cancel,null).setNeutralButton(R.string.gemini_remove,null).setPositiveButton(R.string.gemini_save,null).create();
        dialog.setOnShowListener(new DialogShowListener2(this,dialog,key,text,speech,enabled));
        dialog.show(); styleDialog(dialog);
    }

    public final void showHelpDialog(int message){
        LinearLayout header=new LinearLayout(this); header.setOrientation(LinearLayout.HORIZONTAL); header.setGravity(Gravity.CENTER_VERTICAL); header.setPadding(dpToPx(20),dpToPx(8),dpToPx(8),dpToPx(4));
        TextView title=createLabel(18,getString(R.string.help_title),true); title.setTextColor(primaryColor); title.setPadding(0,0,dpToPx(8),0);
        header.addView(title,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));
        final AlertDialog[] ref={null}; TextView close=createActionChip("×",R.string.help_close,new mail.work.ActionRunnable(ref, 9, null)); close.setTextSize(25); close.setTextColor(primaryColor);
        header.addView(close,new LinearLayout.LayoutParams(dpToPx(42),dpToPx(42))); AlertDialog dialog=new ActivityAlertBuilder(this,this).setCustomTitle(header).setMessage(message).create(); ref[0]=dialog; dialog.show();
    }

    public final void updateRefreshIndicator(){
        String mailbox=getCurrentMailboxKey(); boolean active=false;
        if(backgroundRefreshEnabled&&accountStore!=null){synchronized(bodyCache){active=((HashSet)bodyCache.keys).contains(mailbox)||((HashMap)bodyCache.valuesByKey).containsKey(mailbox);}}
        if(menuButton!=null){menuButton.setEnabled(!bodyCache.isRunning(mailbox));menuButton.setContentDescription(getString(active?R.string.mail_refresh_running:R.string.refresh));
            if(active&&animateRefresh&&refreshAnimator==null){refreshAnimator=ObjectAnimator.ofFloat(menuButton,"rotation",0f,360f);refreshAnimator.setDuration(900L);refreshAnimator.setRepeatCount(ObjectAnimator.INFINITE);refreshAnimator.setInterpolator(new LinearInterpolator());refreshAnimator.start();}else if(!active||!animateRefresh)stopSpinner();}
        if(backgroundRefreshEnabled&&accountStore!=null&&bodyCache.isRunning(mailbox)&&!bodyCache.isFinished(mailbox)) {
            if(busyDialog==null||!busyDialog.isShowing()){
                ProgressDialog dialog=new ProgressDialog(this);dialog.setTitle("GuruMail");
                dialog.setMessage(getString(R.string.mail_refresh_running));
                dialog.setIndeterminate(true);dialog.setCancelable(true);dialog.setCanceledOnTouchOutside(true);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel),new MailActionClickListener(this,mailbox,0));
                dialog.setOnCancelListener(new DialogCancelListener(this,mailbox,0));
                dialog.show(); busyDialog=dialog;}
        }else if(busyDialog!=null){busyDialog.dismiss();busyDialog=null;}
    }

    public final void translateMessage(final MailMessage message,final TextView subject,final TextView body,final int index,final boolean allowDownload){
        String text=message.body;
        if(text!=null&&!text.isEmpty()){
            List<String> downloaded=MailAppUtils.loadTranslationTargets(getSharedPreferences("appearance",0),false);
            String language=downloaded.size()==1?downloaded.get(0):null;
            if(allowDownload||language==null)showTranslationLanguageDialog(new PreviewResultConsumer(index,subject,body,this,message),false,false,!allowDownload);
            else translateMessage(message,subject,body,index,language);
            return;
        }
        final ChatViewHolder state=resolveAccountState(message); if(state.flag)return; state.flag=true; updateTranslationView(state);
        final String account=accountEmail; final String accountLabel=accountName; new Thread(new SendMailTask2(this,account,accountLabel,message,state,allowDownload),"GuruMail-translation-load").start();
    }

    public final void handleLoginError(Exception e){
        getSharedPreferences("oauth_login",MODE_PRIVATE).edit()
                .clear().apply();
        runOnUiThread(new AuthErrorDisplay(this,e,0));
    }

    public final EditText addPasswordField(String hint,LinearLayout parent){
        EditText field=createField(hint); field.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout row=new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackground(createRoundedBackground(highlightColor,14));
        field.setBackgroundColor(Color.TRANSPARENT);
        row.addView(field,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));
        ImageButton eye=new ImageButton(this);
        eye.setBackgroundColor(Color.TRANSPARENT);
        eye.setColorFilter(textColor);
        eye.setImageResource(R.drawable.password_eye);
        eye.setContentDescription(getString(R.string.show_password));
        eye.setOnClickListener(new ViewClickListener2(this,field,eye,0));
        row.addView(eye,new LinearLayout.LayoutParams(dpToPx(48),dpToPx(48)));
        parent.addView(row);
        return field;
    }

    public final void renderAttachments(){
        saveDraft();LinearLayout actionBarLayout=actionBarLayout2;if(actionBarLayout==null)return;actionBarLayout.removeAllViews();
        for(Object item:new ArrayList<>(attachmentUris2)){
            Uri uri=(Uri)item;
            String nameText=queryDisplayName(uri);String type=getContentResolver().getType(uri);long size=getAttachmentSize(uri);
            int fill=buttonColor3;LinearLayout row=new LinearLayout(this);row.setGravity(Gravity.CENTER_VERTICAL);row.setPadding(dpToPx(9),dpToPx(7),dpToPx(6),dpToPx(7));
            row.setBackground(createRoundedBackground(fill,14));FrameLayout iconHolder=new FrameLayout(this);iconHolder.setBackground(createRoundedBackground(mimeCategory(type),10));
            IconView icon=new IconView(this,type!=null&&type.toLowerCase(Locale.ROOT).startsWith("image/")?"image":"draft",contrastingTextColor(mimeCategory(type)));iconHolder.addView(icon,new FrameLayout.LayoutParams(dpToPx(24),dpToPx(24),Gravity.CENTER));row.addView(iconHolder,new LinearLayout.LayoutParams(dpToPx(40),dpToPx(40)));
            LinearLayout details=new LinearLayout(this);details.setOrientation(LinearLayout.VERTICAL);details.setGravity(Gravity.CENTER_VERTICAL);details.setPadding(dpToPx(9),0,dpToPx(4),0);
            TextView filename=createLabel(13,nameText,true);filename.setSingleLine(true);filename.setEllipsize(TextUtils.TruncateAt.END);filename.setTextColor(textColor);filename.setPadding(0,0,0,dpToPx(2));
            TextView meta=createLabel(10,(type==null||type.isEmpty()?"FILE":type.substring(0,type.indexOf(';')<0?type.length():type.indexOf(';')).toUpperCase(Locale.ROOT))+(size>0?" · "+getString(R.string.attachment_size_kb,Math.max(1L,(size+1023L)/1024L)):""),false);
            meta.setSingleLine(true);meta.setEllipsize(TextUtils.TruncateAt.END);meta.setTextColor(secondaryTextColor);meta.setPadding(0,0,0,0);details.addView(filename);
            details.addView(meta);row.addView(details,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));
            TextView remove=createLabel(22,"×",true);remove.setGravity(Gravity.CENTER);remove.setTextColor(textColor);remove.setPadding(0,0,0,0);remove.setContentDescription(getString(R.string.attachment_remove_named,nameText));
            row.addView(remove,new LinearLayout.LayoutParams(dpToPx(40),dpToPx(40)));remove.setOnClickListener(new ActionClickListener(this,2,uri));
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);lp.setMargins(0,dpToPx(3),0,dpToPx(3));actionBarLayout.addView(row,lp);
        }
    }

    public final void updateContentPadding(){if(bottomContainer==null)return;boolean visible=bottomBar!=null;bottomContainer.setBackgroundColor(buttonColor3);bottomContainer.setPadding(visible?systemLeftInset:0,0,visible?systemRightInset:0,visible?systemBottomInset:0);if(contentLayout!=null)contentLayout.setPadding(contentLayout.getPaddingLeft(),contentLayout.getPaddingTop(),contentLayout.getPaddingRight(),visible?0:systemBottomInset);}

    public final void showDatePicker(LongConsumer listener){Calendar calendar=Calendar.getInstance();calendar.add(Calendar.HOUR_OF_DAY,1);new DatePickerDialog(this,new DatePickerListener(this,calendar,listener),calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();}

    public final void handleMailtoIntent(Intent intent){
        if(intent==null||!Intent.ACTION_SENDTO.equals(intent.getAction())||intent.getData()==null||!"mailto".equalsIgnoreCase(intent.getData().getScheme()))return;Uri data=intent.getData();intent.setAction(null);
        if(accountEmail.isEmpty()){Toast.makeText(this,getString(R.string.select_account_to_send),Toast.LENGTH_LONG).show();return;}
        try{MailTo parsed=MailTo.parse(data.toString());openComposer(parsed.getTo(),parsed.getSubject()==null?"":parsed.getSubject(),null,parsed.getBody()==null?"":parsed.getBody(),true,false);}
        catch(Exception ignored){Toast.makeText(this,R.string.no_email_app,Toast.LENGTH_LONG).show();}
    }

    public final void showPendingJobs(){
        ArrayList ids=new ArrayList<>();if(isMultiFolder())for(Object account:accountStore.listUnifiedAccounts())ids.addAll(accountStore.findJobIdsForAccount((String)account));else ids.addAll(accountStore.findJobIdsForAccount(accountEmail));
        ArrayList labels=new ArrayList<>();
        for(Object id:ids){
            JSONObject job=accountStore.loadJob((String)id);String state=job.optString("state");String icon="send".equals(job.optString("kind"))?"📤 ":"⏰ ";
            labels.add(icon+job.optString("subject")+" · "+DateFormat.getDateTimeInstance().format(new Date(job.optLong("when")))+" · "+getString("restored".equals(state)?R.string.tool_restored_job:"uncertain".equals(state)?R.string.tool_send_uncertain:R.string.tool_waiting));
        }
        if(ids.isEmpty()){Toast.makeText(this,R.string.tool_no_pending,Toast.LENGTH_SHORT).show();return;}
        f_2.f(this,this,R.string.tool_pending).setItems((CharSequence[])labels.toArray(new CharSequence[0]),new AccountActionsListener(this,ids,0)).setNegativeButton(R.string.close,null).show();
    }

    public final void showError(Exception error){f_2.f(this,this,R.string.operation_failed).setMessage(error.getClass().getSimpleName()+": "+error.getMessage()).setPositiveButton(android.R.string.ok,null).show();}

    public final boolean handleNotificationIntent(Intent intent){
        if(intent==null||(!"com.rallavia.gurumail.NOTIFICATION_OPEN".equals(intent.getAction())&&!"com.rallavia.gurumail.NOTIFICATION_REPLY".equals(intent.getAction())))return false;
        String action=intent.getAction();String key=intent.getStringExtra("notification_key");intent.setAction(null);
        FilterContext reference=key==null?null:MailAppUtils.loadMailNotification(this,key);
        String[] account=reference==null?null:accountStore.loadAccount(reference.account);
        if(account==null)return false;
        accountEmail=account[0];accountName=account[1];accountStore.setActiveAccount(accountEmail);multiAccountMode=false;
        currentFolder2=reference.message.folder;activeAccountKey=reference.message.address;selectionMode=false;selectedMessages.clear();
        searchQuery="";reference.message.preview="";
        String cacheKey=makeCacheKey(accountEmail,currentFolder2);
        List cachedMessages=(List)messageCache.get(cacheKey);if(cachedMessages==null)cachedMessages=accountStore.listMessages(accountEmail,currentFolder2);
        messageList=cachedMessages==null?new ArrayList<>():new ArrayList<>(cachedMessages);
        messageList.removeIf(new MailFilter(reference,3));
        messageList.add(reference.message);needsRefresh=true;
        maybeRequestNotifications();
        if("com.rallavia.gurumail.NOTIFICATION_REPLY".equals(action)){String message=reference.account;markOpenedAsRead(Collections.singletonList(reference.message),message);
            String subject=reference.message.subject;if(!subject.regionMatches(true,0,"Re:",0,3))subject="Re: "+subject;
            checkSavedDraft(reference.message.address,subject,reference.message.messageId);
            return true;
        }
        renderList(new ArrayList<>(Collections.singletonList(reference.message)));
        return true;
    }

    public final void loadMessages(String filter){
        if(threadState!=null)threadState.dirty=true;boolean unified=threadState!=null?threadState.currentFolder2.startsWith("MULTI_"):isMultiFolder();
        String folder=threadState==null?(unified?toFolderName(multiInboxKey):currentFolder2):(unified?toFolderName(threadState.currentFolder2):threadState.currentFolder2);
        List source=threadState!=null?threadState.messageList:messageList;ArrayList selected=new ArrayList<>();Map owners=(threadState!=null?threadState.messageAccounts:messageAccounts);
        for(Object item:source){MailMessage message=(MailMessage)item;if(!unified||filter.equalsIgnoreCase((String)owners.get(message)))selected.add(message);}
        ArrayList unsynced=pendingMessages!=null?new ArrayList<>(pendingMessages):null;String activeKey=activeAccountKey;
        MailStore store=accountStore;backgroundExecutor3.execute(new MessageLoadTask2(store,filter,folder,selected,unsynced,activeKey));
        messageCache.clear();
    }

    public final void showAiResult(MailMessage message,int action,String recipient,String body){
        TextView text=createLabel(16,recipient,false);text.setTextIsSelectable(true);text.setPadding(dpToPx(18),dpToPx(12),dpToPx(18),dpToPx(12));applyLinkStyle(text);ScrollView scroll=new ScrollView(this);scroll.addView(text);
        AlertDialog.Builder dialog=new ActivityAlertBuilder(this,this).setTitle(getString(action==2?R.string.gemini_summary:R.string.gemini_reply)+" · "+message.subject).setView(scroll).setNegativeButton(R.string.close,null).setNeutralButton(R.string.gemini_copy,new MailActionClickListener(this,recipient,4));
        if(action==3)dialog.setPositiveButton(R.string.gemini_use_reply,new ReplyDialogClickListener(this,body,message,recipient));
        dialog.show();
    }

    public final LinkedHashMap groupFilteredMessages(){
        LinkedHashMap threads=new LinkedHashMap<>();String query=searchQuery.toLowerCase(Locale.ROOT);
        for(Object object:messageList){
            MailMessage message=(MailMessage)object;String owner=isMultiFolder()?messageAccounts.get(message):accountEmail;if(owner==null||message.address.isEmpty()||message.address.equalsIgnoreCase(owner))continue;
            // A message with a pending snooze job for the same uid and folder stays hidden
            long now=System.currentTimeMillis();boolean snoozed=false;for(Object id:accountStore.findJobIdsForAccount(owner)){JSONObject job=accountStore.loadJob((String)id);if("snooze".equals(job.optString("kind"))&&job.optLong("when",0L)>now&&job.optLong("uid",-1L)==message.uid&&job.optLong("uidValidity",-1L)==message.uidValidity&&job.optString("folder").equalsIgnoreCase(message.folder)){snoozed=true;break;}}
            if(snoozed||activeKeys.contains(buildCacheKey(owner,message))||accountStore.messagePrefs.getBoolean(MailStore.blockedContactKey(owner,message.address),false)||(accountChooserShown&&!accountStore.messagePrefs.getBoolean(MailStore.importantKey(owner,message),false))||(("UNREAD".equals(currentFolder2)||"MULTI_UNREAD".equals(currentFolder2))&&!message.unread))continue;
            String author=message.from;String address=message.address;String subject=message.subject;String preview=message.preview;String stamp=message.date;boolean unread=message.unread;boolean starred=message.hasAttachments;
            String nameFilter=filterText;String ownerFilter=lastQuery2;long since=filterSinceTime;long until=deadline;
            if((!filterUnread||unread)&&(!filterStarred||starred)&&MailAppUtils.toLowerOrEmpty(author+" "+address).contains(MailAppUtils.toLowerOrEmpty(nameFilter))&&MailAppUtils.toLowerOrEmpty(owner).contains(MailAppUtils.toLowerOrEmpty(ownerFilter))&&MailAppUtils.toLowerOrEmpty(author+" "+address+" "+subject+" "+preview).contains(MailAppUtils.toLowerOrEmpty(query))){
                if(since!=0L||until!=Long.MAX_VALUE){try{long value=Long.parseLong(stamp);if(value<since||value>=until)continue;}catch(Exception ignored){continue;}}
                String threadKey=buildThreadKey(owner,message,isMultiFolder());((List)threads.computeIfAbsent(threadKey,new ObjectFactory(17))).add(message);
            }
        }
        excessCount=Math.max(0,threads.size()-pageSize);if(excessCount==0)return threads;LinkedHashMap limited=new LinkedHashMap<>();for(Object item:threads.entrySet()){if(limited.size()>=pageSize)break;Map.Entry entry=(Map.Entry)item;limited.put((String)entry.getKey(),(List)entry.getValue());}return limited;
    }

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
            new Handler(Looper.getMainLooper()).post(new MainActionRunnable2(this, message, 1));
            return true;
        }

        OAuthProviderConfig authConfig;
        if ("microsoft".equals(provider)) {
            List<String> scope = Arrays.asList(
                    "openid", "email", "profile", "offline_access",
                    "https://outlook.office.com/IMAP.AccessAsUser.All",
                    "https://outlook.office.com/SMTP.Send"
            );
            authConfig = new OAuthProviderConfig(
                    "microsoft",
                    "msauth://com.rallavia.gurumail/5HWKXaq4N8BE4+sodptTfFH+kYM=",
                    1
            );
        } else if ("aol".equals(provider)) {
            List<String> scope = Arrays.asList(
                    "openid", "email", "profile", "mail-r", "mail-w"
            );
            authConfig = new OAuthProviderConfig(
                    "aol",
                    "com.rallavia.gurumail:/oauth2redirect",
                    1
            );
        } else {
            List<String> scope = Arrays.asList(
                    "openid", "email", "profile", "mail-r", "mail-w"
            );
            authConfig = new OAuthProviderConfig(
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
            folderActions[i] = showAccountFolders ? new MainActionRunnable2(this, folderKey, 3) : new MainActionRunnable2(this, folderKey, 4);
        }

        LinearLayout root = f_2.g(this, 1);
        root.setPadding(dpToPx(14), dpToPx(8), dpToPx(14), dpToPx(8));
        root.setBackground(createRoundedBackground(surfaceColor, 24));
        root.setMinimumHeight(Math.max(dpToPx(240), computeDialogHeight() - dpToPx(32)));
        AlertDialog[] dialogHolder = {null};

        LinearLayout header = new LinearLayout(this);
        header.setGravity(16);
        TextView closeButton = createActionChip("\u00d7", R.string.close, new mail.work.ActionRunnable(dialogHolder, 9, null));
        closeButton.setTextColor(textColor);
        header.addView(closeButton, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(48)));
        TextView title = createLogoTitle();
        title.setGravity(16);
        header.addView(title, new LinearLayout.LayoutParams(0, dpToPx(52), 1.0F));
        root.addView(header);

        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(false);
        LinearLayout sections = f_2.g(this, 1);
        sections.setPadding(dpToPx(2), dpToPx(3), dpToPx(2), dpToPx(4));
        addActionMenuSection(sections, R.string.menu_section_inbox,
                new String[]{getString(menuLabels[0]), getString(menuLabels[1]), getString(menuLabels[2]),
                        getString(menuLabels[3]), getString(menuLabels[8])},
                new String[]{serverKeys[0], serverKeys[1], serverKeys[2], serverKeys[3], serverKeys[8]},
                new Runnable[]{folderActions[0], folderActions[1], folderActions[2], folderActions[3], folderActions[8]},
                dialogHolder);
        addActionMenuSection(sections, R.string.menu_section_messages,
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
            ArrayList accounts = accountStore.listAccountAddresses();
            for (Object accountObj : accounts) {
                String account = (String) accountObj;
                ArrayList customFolders = SortingRules.loadFolders(accountStore, account);
                for (Object folderObj : customFolders) {
                    String folder = (String) folderObj;
                    if (seen.add(folder.toLowerCase(Locale.ROOT))) {
                        folderNames.add(folder);
                        folderRunnables.add(new MainActionRunnable2(this, folder, 5));
                    }
                }
            }
            if (!folderNames.isEmpty()) {
                addActionMenuSection(sections, R.string.menu_section_folders,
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
            int height = computeDialogHeight();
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
        actions[1] = new ActionRunnable(this, 28);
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

    public final void showOptionsDialog(final int titleRes, final CharSequence[] labels, final Runnable[] actions, final Runnable back, final int fixedHeightDp) {
        final LinearLayout dialogRoot = f_2.g(this, LinearLayout.VERTICAL);
        dialogRoot.setPadding(dpToPx(14), dpToPx(8), dpToPx(14), dpToPx(8));
        dialogRoot.setBackground(createRoundedBackground(dialogBackgroundColor, 24));

        final AlertDialog[] optionsDialog = new AlertDialog[]{null};

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);

        TextView backButton = createActionChip(back == null ? "×" : "‹", back == null ? R.string.close : R.string.back, new mail.work.ActionRunnable(optionsDialog, 9, back));
        backButton.setTextColor(textColor);
        header.addView(backButton, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(48)));

        TextView title = createLabel(19, getString(titleRes), true);
        title.setTextColor(textColor);
        header.addView(title, new LinearLayout.LayoutParams(0, dpToPx(48), 1));
        dialogRoot.addView(header);

        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);

        LinearLayout list = f_2.g(this, LinearLayout.VERTICAL);
        list.setPadding(dpToPx(4), dpToPx(2), dpToPx(4), dpToPx(4));

        for (int i = 0; i < labels.length; i++) {

            final int optionIndex = i;

            String label = String.valueOf(labels[i]);
            String icon = iconForFolder(label);
            String optionIcon = iconForFolder(label);

            /* Se il messaggio inizia con un emoji coerente con l'icona scelta,
               mostro solo il testo, poiché l'icona verrà disegnata da IconView. */
            String[][] legacyMessageIcons = {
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
            for (String[] knownIcon : legacyMessageIcons) {
                if (knownIcon[1].equals(optionIcon) && label.startsWith(knownIcon[0])) {
                    label = label.substring(knownIcon[0].length()).trim();
                    break;
                }
            }

            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight(dpToPx(50));
            row.setPadding(dpToPx(10), dpToPx(6), dpToPx(12), dpToPx(6));

            IconView icon_view = new IconView(this, icon, icon.equals("star") ? 0xFFFFB32C : textColor);
            row.addView(icon_view, new LinearLayout.LayoutParams(dpToPx(38), dpToPx(30)));
            TextView option = createLabel(15, label, false);
            option.setTextColor(textColor);
            option.setGravity(Gravity.CENTER_VERTICAL);
            option.setMaxLines(2);
            option.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(option, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.setBackground(createRoundedBackground(surfaceColor, 14));
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
            rowParams.setMargins(0, dpToPx(3), 0, dpToPx(3));
            list.addView(row, rowParams);
            row.setOnClickListener(new DialogActionClick(dialogRoot, actions, optionIndex));
        }

        scroll.addView(list);
        dialogRoot.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

        TextView link = createFooterView();
        link.setTextColor(textColor);
        link.setOnClickListener(new DialogLinkClickListener(this, back, optionsDialog, titleRes, labels, actions));
        dialogRoot.addView(link, new LinearLayout.LayoutParams(-1, -2));

        AlertDialog dialog = new ActivityAlertBuilder(this, this).setView(dialogRoot).create();
        optionsDialog[0] = dialog;
        dialogRoot.setTag(dialog);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        if (dialog.getWindow() != null) {
            int width = Math.min(getResources().getDisplayMetrics().widthPixels - dpToPx(30), dpToPx(560));
            int maxHeight = Math.min(getResources().getDisplayMetrics().heightPixels - dpToPx(90), dpToPx(760));
            int wanted = fixedHeightDp > 0
                    ? dpToPx(fixedHeightDp)
                    : dpToPx(150 + labels.length * 58);

            dialog.getWindow().setLayout(width, Math.min(maxHeight, wanted));
        }

        styleDialog(dialog);
    }

    public final boolean isTabletLayout() {

        Configuration configuration = getResources().getConfiguration();

        return configuration.screenWidthDp >= 720 ||
                configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                        configuration.screenWidthDp >= 600;
    }

    public final void selectAccount(String key) {

        String[] account = accountStore.loadAccount(key);

        if (account == null) {
            return;
        }

        boolean preserveMulti = isMultiFolder() || multiAccountMode;
        accountEmail = account[0];
        accountName = account[1];
        if (!preserveMulti) {
            accountStore.setActiveAccount(accountEmail);
            multiAccountMode = false;
            currentFolder2 = "INBOX";
        }
        activeAccountKey = "";
        checkSavedDraft("", "", null);
    }

    public final String buildCacheKey(MailMessage mailMessage, String folderName, String accountId) {

        String sourceKey = (String) messageKeys.computeIfAbsent(
                mailMessage,
                new CacheKeyFunction(this, mailMessage));

        return sourceKey + "\n" + folderName + "\n" + accountId.length() + ":"
                + Integer.toHexString(accountId.hashCode());
    }

    // The app lock's cover over the screen (tapped, it asks the prompt again); a screen rebuilt while locked gets it too.
    public final void showUnlockBanner() {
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
    }

    public final void removeBannerView() {

        if (bannerView != null
                && bannerView.getParent() instanceof ViewGroup) {

            ((ViewGroup) bannerView.getParent())
                    .removeView(bannerView);
        }

        bannerView = null;
    }

    public final void addExternalImagesSection(LinearLayout root, MailMessage message) {
        TextView externalToggle = createLabel(12, getString(R.string.mail_load_external_images), true);
        externalToggle.setTextColor(linkColor);
        externalToggle.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        externalToggle.setVisibility(containsUrl(message.html) ? View.VISIBLE : View.GONE);

        WebView emailWebView = createMessageWebView(message, externalToggle);
        externalToggle.setOnClickListener(new ActionClickListener(emailWebView, 4, externalToggle));
        root.addView(externalToggle);
        root.addView(emailWebView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(440)));

        for (int delay : new int[]{200, 800, 1800}) {
            emailWebView.postDelayed(new WebViewRefreshRunnable(this,
                    emailWebView, 0), delay);
        }

        TextView gmailLink = createLabel(12, "Apri email completa", true);
        gmailLink.setTextColor(linkColor);
        gmailLink.setPadding(dpToPx(8), dpToPx(10), dpToPx(8), dpToPx(10));
        gmailLink.setOnClickListener(new ActionClickListener(this, 1, message));
        root.addView(gmailLink);
    }

    public final void showFilteredMenu(final PopupMenu sourceMenu, final boolean moreMenu) {
        final ArrayList<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < sourceMenu.getMenu().size(); i++) {
            MenuItem item = sourceMenu.getMenu().getItem(i);
            String title = item.getTitle().toString();
            boolean appearance = title.startsWith("✨") || title.startsWith("🔊")
                    || title.startsWith("🌐") || title.startsWith("📩")
                    || title.startsWith("⭐") || title.startsWith("💬")
                    || title.startsWith("😀") || title.startsWith("\ud83d\uddd1\ufe0f");
            if (appearance != moreMenu) {
                items.add(item);
            }
        }

        final AlertDialog[] menuDialog = new AlertDialog[]{null};
        LinearLayout box = f_2.g(this, LinearLayout.VERTICAL);
        int outer = dpToPx(8);
        box.setPadding(0, outer, 0, dpToPx(4));
        box.setBackground(createRoundedBackground(dialogBackgroundColor, 20));

        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(false);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);

        for (final MenuItem item : items) {
            TextView row = createLabel(16, String.valueOf(item.getTitle()), false);
            row.setTextColor(item.isEnabled() ? textColor : mutedColor);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dpToPx(24), dpToPx(8), dpToPx(20), dpToPx(8));
            row.setMinHeight(dpToPx(52));
            list.addView(row, new LinearLayout.LayoutParams(-1, -2));
            row.setEnabled(item.isEnabled());
            row.setOnClickListener(new ViewClickListener2(menuDialog, sourceMenu, item, 1));
        }

        if (!moreMenu) {
            TextView more = createLabel(16, "⋯  " + getString(R.string.tool_more), false);
            more.setTextColor(textColor);
            more.setGravity(Gravity.CENTER_VERTICAL);
            more.setPadding(dpToPx(24), dpToPx(8), dpToPx(20), dpToPx(8));
            more.setMinHeight(dpToPx(52));
            list.addView(more, new LinearLayout.LayoutParams(-1, -2));
            more.setOnClickListener(new ViewClickListener2(this, menuDialog, sourceMenu, 2));
        }

        scroll.addView(list);
        box.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

        TextView close = createLabel(14, getString(moreMenu ? R.string.back : R.string.close), true);
        close.setTextColor(highlightColor);
        close.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        close.setPadding(dpToPx(16), dpToPx(8), dpToPx(24), dpToPx(8));
        close.setMinHeight(dpToPx(52));
        box.addView(close, new LinearLayout.LayoutParams(-1, -2));

        AlertDialog dialog = new ActivityAlertBuilder(this, this).setView(box).create();
        menuDialog[0] = dialog;
        close.setOnClickListener(new ClickActionListener2(1, this, dialog, sourceMenu, moreMenu));
        dialog.show();

        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(createRoundedBackground(dialogBackgroundColor, 20));
            int width = Math.min(getResources().getDisplayMetrics().widthPixels - dpToPx(32), dpToPx(560));
            int available = getResources().getDisplayMetrics().heightPixels - dpToPx(120);
            int desired = dpToPx(items.size() * 52 + 84
                    + (moreMenu ? 0 : 52));
            dialog.getWindow().setLayout(width, Math.min(available, Math.min(dpToPx(760), desired)));
        }
    }

    public final void showWriteUsDialog() {

        showOptionsDialog(
                R.string.menu_write_us,

                new CharSequence[]{
                        f_2.k(
                                this,
                                R.string.menu_write_email,
                                new StringBuilder("\u2709\ufe0f  ")),
                        f_2.k(
                                this,
                                R.string.menu_telegram_bot,
                                new StringBuilder("🤖  "))
                },

                new Runnable[]{
                        new MainActionRunnable(this, 27),
                        new MainActionRunnable(this, 29)
                },

                new ActivityAction(this, 18),
                220
        );
    }

    public final void addToCalendar(MailMessage message) {
        Intent calendar = new Intent(Intent.ACTION_INSERT);
        calendar.setData(CalendarContract.Events.CONTENT_URI);
        calendar.putExtra(CalendarContract.Events.TITLE, message.subject);
        calendar.putExtra(CalendarContract.Events.DESCRIPTION,
                "Dall’email di " + message.from + " <" + message.address + ">\n"
                        + (message.body == null ? "" : message.body.substring(0, Math.min(1500, message.body.length()))));
        try {
            startActivity(calendar);
        } catch (Exception ex) {
            Toast.makeText(this, "Nessuna app calendario disponibile", Toast.LENGTH_LONG).show();
        }
    }

    public final void resetPagingState() {
        pageSize = 40;
        searchQuery = "";
        filterText = "";
        lastQuery2 = "";
        filterSinceTime = 0L;
        deadline = Long.MAX_VALUE;
        accountChooserShown = false;
        filterUnread = false;
        filterStarred = false;
    }

    public final String buildNormalizedKey(String subject, String body) {
        Locale locale = Locale.ROOT;
        return subject.toLowerCase(locale)
                + "\n"
                + MailAppUtils.appendSignature(
                body,
                getCurrentMailboxKey()
        ).toLowerCase(locale);
    }

    public final void updateBottomMargin() {
        if (!bottomPaddingApplied || actionBarLayout == null || messageListView == null
                || !(actionBarLayout.getParent() instanceof FrameLayout)
                || !messageListView.isAttachedToWindow()) {
            return;
        }
        FrameLayout root = (FrameLayout) actionBarLayout.getParent();
        int[] location = {0, 0};
        int[] listLocation = {0, 0};
        root.getLocationInWindow(location);
        messageListView.getLocationInWindow(listLocation);
        int baseMargin = bottomInset + dpToPx(16);
        int bottomSpace = root.getHeight() - (listLocation[1] - location[1] + messageListView.getHeight());
        int desiredMargin = Math.max(baseMargin, bottomSpace + dpToPx(16));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) actionBarLayout.getLayoutParams();
        if (params.bottomMargin != desiredMargin) {
            params.bottomMargin = desiredMargin;
            actionBarLayout.setLayoutParams(params);
        }
    }

    public final void showTranslationDialog() {

        if (isTagging) return;
        if (keyQueue.isEmpty()) return;
        if (isFinishing() || isDestroyed()) return;

        isTagging = true;

        final String key = keyQueue.peekFirst();

        new ActivityAlertBuilder(this, this)
                .setTitle(R.string.translation_download_title)
                .setMessage(R.string.translation_download_message)

                .setNegativeButton(
                        R.string.cancel,
                        new MailActionClickListener(this, key, 6))

                .setNeutralButton(
                        R.string.translation_mobile,
                        new MailActionClickListener(this, key, 7))

                .setPositiveButton(
                        R.string.translation_wifi,
                        new MailActionClickListener(this, key, 8))

                .setOnCancelListener(new DialogCancelListener(this, key, 1))
                .show();
    }

    public final void addHelpButton(final LinearLayout toolbar, int index) {
        FrameLayout button = createIconButton("help", getString(R.string.help_button),
                new UiTask(this, index, 1));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(dpToPx(38), dpToPx(42));
        buttonParams.setMargins(dpToPx(2), 0, dpToPx(2), 0);
        toolbar.addView(button, buttonParams);
    }

    public final void clearLoginDrafts() {

        loginScreen = null;

        loginFields = null;

        folderSpinner = null;

        accountStore.messagePrefs.edit()
                .remove(PREF_DRAFT_QUICK)
                .remove(PREF_DRAFT_MANUAL)
                .remove(PREF_DRAFT_SCREEN)
                .remove(PREF_DRAFT_ACTIVE)
                .apply();
    }

    public final void renderMailboxList() {

        boolean isSearching;
        threadState = null;
        if (accountEmail.isEmpty()) {
            if (loadActiveAccount()) {
                loadLocalMailbox();
            }
            return;
        }
        if (multiAccountMode && !isMultiFolder()) {
            reloadFolderMessages();
            return;
        }
        clearLoginDrafts();
        maybeRequestNotifications();
        attachmentsReady = true;
        rowViews.clear();

        // --- 1 · SALVA SESSIONE ------------------------------------------------
        String boxName = isMultiFolder() ? multiInboxKey : currentFolder2;
        String account = isMultiFolder() ? currentAccount3 : accountEmail;
        if (!account.isEmpty())
            getSharedPreferences("mailbox_session", 0).edit()
                    .putString("account", account)
                    .putString("box", boxName)
                    .putBoolean("unified", isMultiFolder())
                    .apply();

        if (needsRefresh) {
            needsRefresh = false;
            mainHandler2.post(new MainActionRunnable(this, 3));
        }

        // --- 3 · APPLICA NOTIFICHE + BADGE -------------------------------------
        for (MailMessage mail : (List<MailMessage>) messageList)
            accountStore.applyNotificationState(
                    isMultiFolder() ? messageAccounts.get(mail) : accountEmail, mail);

        // Conta badge (unread + flagged, esclusi bloccati)
        int unreadCount = 0, flaggedCount = 0;
        for (MailMessage mail : (List<MailMessage>) messageList) {
            String accountForMail = isMultiFolder()
                    ? messageAccounts.get(mail) : accountEmail;
            if (accountForMail != null && accountStore.messagePrefs.getBoolean(
                    MailStore.blockedContactKey(accountForMail, mail.address), false))
                continue; // esclude bloccati dal badge
            if (mail.unread) unreadCount++;
            if (mail.flagged) flaggedCount++;
        }

        // --- 4 · TOOLBAR M1 AGGIORNA TITOLO -----------------------------------
        isMainScreen = true;
        String toolbarTitle = "GuruMail · " + currentFolderTitle()
                + (unreadCount > 0 ? "  ● " + unreadCount : "")
                + (flaggedCount > 0 ? "  ✦ " + flaggedCount : "");
        rebuildMailLayout(toolbarTitle, new MainActionRunnable(this, 20), false);
        isMainScreen = false;
        updateContentPadding();

        // --- 5 · BARRA DI RICERCA ----------------------------------------------
        selectedCountView = null;
        isSearching = !searchQuery.isEmpty() || !filterText.isEmpty()
                || !lastQuery2.isEmpty() || filterSinceTime != 0 || deadline != Long.MAX_VALUE
                || filterUnread || filterStarred || accountChooserShown;
        if (isSearching) {
            LinearLayout searchBar = new LinearLayout(this);
            searchBar.setGravity(16);
            searchBar.setPadding(dpToPx(12), dpToPx(4), dpToPx(12), dpToPx(4));
            searchBar.setBackgroundColor(folderColor);
            String searchLabel = searchQuery.isEmpty() ? getString(R.string.tool_filters) : searchQuery;
            TextView searchLabelView = createLabel(13, getString(R.string.search_active, searchLabel), true);
            searchLabelView.setSingleLine(true);
            searchLabelView.setEllipsize(TextUtils.TruncateAt.END);
            searchLabelView.setTextColor(contrastingTextColor(folderColor));
            searchBar.addView(searchLabelView, new LinearLayout.LayoutParams(0, -2, 1.0F));
            Button clearSearch = createPrimaryButton(getString(R.string.clear_search), new MainActionRunnable(this, 21));
            clearSearch.setContentDescription(getString(R.string.clear_search));
            searchBar.addView(clearSearch, new LinearLayout.LayoutParams(-2, dpToPx(44)));
            contentLayout2.addView(searchBar, new LinearLayout.LayoutParams(-1, dpToPx(54)));
        }

        // --- 6 · INTESTAZIONE M3 (selettore cartelle + refresh + penna + aiuto) -
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(0, dpToPx(4), 0, dpToPx(6));

        String folderTitle = "\u2709  " + (isMultiFolder()
                ? (currentFolder2.startsWith("MULTI_CUSTOM:") ? currentFolder2.substring(13)
                : "MULTI_INBOX".equals(currentFolder2) ? getString(R.string.inbox)
                : "MULTI_SPAM".equals(currentFolder2) ? getString(R.string.spam)
                : "MULTI_UNREAD".equals(currentFolder2) ? getString(R.string.unread_mail)
                : "MULTI_FAVORITES".equals(currentFolder2) ? getString(R.string.favorites)
                : "MULTI_SENT".equals(currentFolder2) ? getString(R.string.sent)
                : "MULTI_DRAFTS".equals(currentFolder2) ? getString(R.string.drafts)
                : "MULTI_OUTBOX".equals(currentFolder2) ? getString(R.string.outbox)
                : "MULTI_TRASH".equals(currentFolder2) ? getString(R.string.trash)
                : "MULTI_ARCHIVE".equals(currentFolder2) ? getString(R.string.tool_archive)
                : getString(R.string.all_mail))
                : currentFolderTitle()) + "   \u25be";
        TextView folderPill = createLabel(14, folderTitle, true);
        folderPill.setGravity(Gravity.CENTER);
        folderPill.setSingleLine(true);
        folderPill.setEllipsize(TextUtils.TruncateAt.END);
        folderPill.setTextColor(primaryColor);
        folderPill.setBackground(createRoundedBackground(buttonColor2, 24));
        folderPill.setTextColor(contrastingTextColor(buttonColor2));
        folderPill.setElevation(dpToPx(1));
        LinearLayout.LayoutParams pillParams = new LinearLayout.LayoutParams(0, dpToPx(48), 1.0F);
        pillParams.setMargins(0, 0, dpToPx(8), 0);
        header.addView(folderPill, pillParams);
        folderPill.setOnClickListener(new MainMenuClickListener(this, 6));

        // Pulsante refresh
        stopSpinner();
        menuButton = createRefreshButton(new ActivityAction(this, 21));
        LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(dpToPx(46), dpToPx(46));
        refreshParams.setMargins(0, 0, dpToPx(8), 0);
        header.addView(menuButton, refreshParams);

        // Pulsante nuova email a destra
        TextView composeButton = createActionChip("\u270E", R.string.new_mail, new MainActionRunnable(this, 22));
        composeButton.setTextColor(-1);
        composeButton.setTextSize(21);
        composeButton.setBackground(createRoundedBackground(badgeColor, 24));
        composeButton.setElevation(dpToPx(2));
        composeButton.setContentDescription(getString(R.string.new_mail));
        header.addView(composeButton, new LinearLayout.LayoutParams(dpToPx(46), dpToPx(46)));

        LinearLayout.LayoutParams helpParams = new LinearLayout.LayoutParams(dpToPx(42), dpToPx(42));
        helpParams.setMargins(dpToPx(8), 0, 0, 0);
        header.addView(createHelpButton(selectionMode ? R.string.help_selection_mailbox : R.string.help_mailbox), helpParams);

        contentLayout2.addView(header);
        updateRefreshIndicator();
        boolean hideAccount = isMultiFolder();
        if (!hideAccount) {
            TextView acctLabel = createLabel(12, getString(R.string.current_account, accountEmail), false);
            acctLabel.setPadding(dpToPx(6), dpToPx(3), 0, dpToPx(3));
            contentLayout2.addView(acctLabel);
        }
        statusText = createLabel(11, "", false);
        statusText.setPadding(dpToPx(8), dpToPx(2), dpToPx(8), dpToPx(2));
        statusText.setTextColor(secondaryTextColor);
        updateLocalArchiveProgress();

        boolean bccMulti = isMultiFolder();
        if (!bccMulti || bccText.isEmpty()) {
            /* no-op */
        } else {
            contentLayout2.addView(createLabel(14, bccText, true));
        }

        boolean emptyFolder = "SPAM".equals(currentFolder2) || "TRASH".equals(currentFolder2)
                || "MULTI_SPAM".equals(currentFolder2) || "MULTI_TRASH".equals(currentFolder2);
        if (emptyFolder && !selectionMode)
            contentLayout2.addView(createPrimaryButton(getString(R.string.empty_folder, currentFolderTitle()), new MainActionRunnable(this, 23)));

        // --- 8 · LISTA THREAD --------------------------------------------------
        LinkedHashMap emailList = groupFilteredMessages();
        restoreSelection(emailList);
        if (selectionMode) {
            TextView selectedBadge = createLabel(13, getString(R.string.selected_count_hint,
                    Integer.valueOf(selectedMessages.size())), true);
            selectedBadge.setBackground(createRoundedBackground(highlightColor, 8));
            selectedBadge.setTextColor(contrastingTextColor(highlightColor));
            selectedBadge.setPadding(dpToPx(8), dpToPx(6), dpToPx(8), dpToPx(6));
            selectedCountView = selectedBadge;
            contentLayout2.addView(selectedBadge);

            LinearLayout selectionBar = new LinearLayout(this);
            selectionBar.setOrientation(0);
            selectionBar.setGravity(17);
            selectionBar.setPadding(0, dpToPx(2), 0, dpToPx(2));
            HashSet emailKeys = new HashSet<>();
            for (List threadMessages : (Collection<List>) emailList.values()) {
                ArrayList<MailMessage> namedMessages = filterNamedMessages(threadMessages);
                for (MailMessage namedMessage : namedMessages)
                    emailKeys.add(buildMessageKey2(namedMessage));
            }
            boolean allSelected = !emailKeys.isEmpty() && seenIds.containsAll(emailKeys);
            addIconButton(selectionBar, allSelected ? "deselect" : "select",
                    allSelected ? R.string.deselect_all : R.string.select_all,
                    new ResultRunnable(this, allSelected, emailKeys, 2));
            addIconButton(selectionBar, "trash", R.string.delete, new MainActionRunnable(this, 28));
            addIconButton(selectionBar, "mail", R.string.read, new CloseDialogListener(this, 0));
            addIconButton(selectionBar, "unread", R.string.unread, new MainActionRunnable(this, 4));
            addIconButton(selectionBar, "close", R.string.selection_exit, new MainActionRunnable(this, 7));
            View selectionMoreButton = createIconButton("more", getString(R.string.tool_more), new CacheEvictionTask(1));
            LinearLayout.LayoutParams selectionMoreParams = new LinearLayout.LayoutParams(dpToPx(42), dpToPx(42));
            selectionMoreParams.setMargins(dpToPx(3), 0, dpToPx(3), 0);
            selectionBar.addView(selectionMoreButton, selectionMoreParams);
            selectionMoreButton.setOnClickListener(new ActionClickListener(this, 6, selectionMoreButton));
            addHelpButton(selectionBar, R.string.help_selection_mailbox);
            LinearLayout.LayoutParams selectionBarParams = new LinearLayout.LayoutParams(-2, -2);
            selectionBarParams.gravity = 1;
            contentLayout2.addView(selectionBar, selectionBarParams);
        }
        if (emailList.isEmpty()) {
            int emptyRes = isLoading ? R.string.mail_refresh_running
                    : ("OUTBOX".equals(currentFolder2) || "MULTI_OUTBOX".equals(currentFolder2))
                    ? R.string.no_outbox : R.string.no_conversations;
            contentLayout2.addView(createLabel(16, getString(emptyRes), false));
        }
        int index = 0;
        for (Map.Entry threadEntry : (Set<Map.Entry>) emailList.entrySet()) {
            MailMessage firstMessage = (MailMessage) ((List) threadEntry.getValue()).get(0);
            boolean hasAttachments = false;
            for (MailMessage threadMessage : (List<MailMessage>) threadEntry.getValue()) {
                if (!attachmentsWithoutSignatures(threadMessage).isEmpty()) {
                    hasAttachments = true;
                    break;
                }
            }
            int unreadMessages = 0;
            for (MailMessage threadMessage : (List<MailMessage>) threadEntry.getValue())
                if (threadMessage.unread) unreadMessages++;
            int flaggedMessages = 0;
            for (MailMessage threadMessage : (List<MailMessage>) threadEntry.getValue())
                if (threadMessage.flagged) flaggedMessages++;
            boolean important = unreadMessages > 0 || flaggedMessages > 0;
            boolean partiallyImportant = false;
            for (MailMessage threadMessage : (List<MailMessage>) threadEntry.getValue()) {
                String threadAccount = isMultiFolder() ? messageAccounts.get(threadMessage) : accountEmail;
                if (accountStore.messagePrefs.getBoolean(MailStore.importantKey(threadAccount, threadMessage), false)) { partiallyImportant = true; break; }
            }
            boolean isStarred = false;
            for (MailMessage threadMessage : (List<MailMessage>) threadEntry.getValue())
                if (threadMessage.flagged) { isStarred = true; break; }
            ArrayList<MailMessage> namedSelectionMessages = filterNamedMessages((List<MailMessage>) threadEntry.getValue());
            boolean isSelected = !namedSelectionMessages.isEmpty()
                    && selectedMessages.containsAll(namedSelectionMessages);
            String senderTitle = firstMessage.from;
            if (firstMessage.outgoing) {
                senderTitle = senderTitle.equalsIgnoreCase(firstMessage.address)
                        ? getString(R.string.to_recipient, firstMessage.address)
                        : getString(R.string.to_recipient, firstMessage.from + " · " + firstMessage.address);
            }
            String senderName = (isStarred ? "★ " : "")
                    + (partiallyImportant ? "❗ " : "") + senderTitle;

            String preview = (firstMessage.body != null && !firstMessage.body.trim().isEmpty())
                    ? firstMessage.body.replace('\uFFFC', ' ')
                    .replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ")
                    .replaceAll("(?s)<[^>]+>", " ")
                    .replaceAll("[\\r\\n\\t ]+", " ").trim()
                    : "";
            if (preview.isEmpty())
                preview = getString(R.string.mail_preview_empty);
            String rowText = senderName + "\n" + (firstMessage.subject != null ? firstMessage.subject : "")
                    + "\n" + preview;

            // Colore riga: alternato nella vista unificata, altrimenti secondo la direzione del messaggio
            int rowTint;
            if (isMultiFolder()) {
                rowTint = (0 == (index % 2)) ? busyCount : alternateColor;
                index++;
            } else {
                rowTint = firstMessage.outgoing
                        ? alternateColor
                        : busyCount;
            }

            TextView bodyView = createLabel(14, rowText, false);
            bodyView.setTextColor(contrastingTextColor(rowTint));
            bodyView.setPadding(0, dpToPx(1), 0, dpToPx(1));
            bodyView.setMaxLines(3);
            bodyView.setEllipsize(TextUtils.TruncateAt.END);
            bodyView.setGravity(16);
            SpannableString spannedRowText = new SpannableString(rowText);
            if (!senderName.isEmpty())
                spannedRowText.setSpan(new StyleSpan(Typeface.BOLD), 0, senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int subjectStart = senderName.length() + 1;
            int subjectEnd = subjectStart + (firstMessage.subject == null ? 0 : firstMessage.subject.length());
            if (subjectEnd > subjectStart)
                spannedRowText.setSpan(new StyleSpan(Typeface.BOLD), subjectStart, subjectEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int previewStart = subjectEnd + 1;
            if (previewStart < spannedRowText.length()) {
                spannedRowText.setSpan(new ForegroundColorSpan(secondaryTextColor), previewStart, spannedRowText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannedRowText.setSpan(new RelativeSizeSpan(0.9F), previewStart, spannedRowText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            bodyView.setText(spannedRowText);

            int cardBaseColor = isSelected ? blendColors(rowTint, selectedStrokeColor, 0.28F) : rowTint;
            GradientDrawable rowBackground = createRoundedBackground(cardBaseColor, 18);
            rowBackground.setStroke(dpToPx(strokeWidth),
                    isSelected ? selectedStrokeColor : (important ? accentColor7 : errorColor));

            SlidingPanel swipeCard = new SlidingPanel(this);
            swipeCard.setBackground(rowBackground);
            swipeCard.setElevation(dpToPx(1));

            LinearLayout rowContent = new LinearLayout(this);
            rowContent.setGravity(16);
            rowContent.setPadding(dpToPx(10), dpToPx(9), dpToPx(8), dpToPx(9));
            LinearLayout.LayoutParams rowBlockParams = new LinearLayout.LayoutParams(-1, -2);
            rowBlockParams.setMargins(0, dpToPx(4), 0, dpToPx(4));

            if (important) {
                View importantStripe = new View(this);
                importantStripe.setBackground(createRoundedBackground(
                        flaggedMessages > 0 ? badgeColor : accentColor7, 8));
                LinearLayout.LayoutParams stripeParams = new LinearLayout.LayoutParams(dpToPx(8), dpToPx(8));
                stripeParams.setMargins(0, 0, dpToPx(8), 0);
                rowContent.addView(importantStripe, stripeParams);
            }

            FrameLayout avatarView = new FrameLayout(this);

            int avatarSizePx = dpToPx(44);

            // Colore avatar - deterministico
            int[] avatarPalette = {0xFFDFF2FF, 0xFFFFE8EE, 0xFFE8E4FF, 0xFFE4F7EF,
                    0xFFFFF1D7, 0xFFDEF7F7};
            String avatarColorKey = firstMessage.from != null ? firstMessage.from : "?";
            int autoAvatarColor = avatarPalette[Math.floorMod(avatarColorKey.hashCode(),
                    avatarPalette.length)];

            // Fallback iniziale
            String avatarInitial = (firstMessage.from != null && !firstMessage.from.trim().isEmpty())
                    ? firstMessage.from.trim().substring(0, 1).toUpperCase(Locale.getDefault())
                    : "?";
            TextView avatarText = createLabel(17, avatarInitial, true);
            avatarText.setGravity(17);
            avatarText.setTextColor(primaryColor);
            avatarText.setBackground(createRoundedBackground(autoAvatarColor, 24));
            avatarView.addView(avatarText, new FrameLayout.LayoutParams(-1, -1));

            // ImageView avatar remoto - sopra il testo iniziale, nascosto finché non carica
            ImageView avatarImageView = new ImageView(this);
            avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // L'immagine rimane nascosta finché non c'è una foto reale. In caso di errore/nessuna immagine,
            // l'iniziale nell'avatarText sotto rimane visibile.
            avatarImageView.setVisibility(View.GONE);
            avatarImageView.setBackground(createRoundedBackground(autoAvatarColor, 24));
            avatarImageView.setClipToOutline(true);
            avatarView.addView(avatarImageView, new FrameLayout.LayoutParams(-1, -1));

            TextView selectionCheckmark = createLabel(25, "✓", true);
            selectionCheckmark.setGravity(17);
            selectionCheckmark.setPadding(0, 0, 0, 0);
            selectionCheckmark.setIncludeFontPadding(false);
            selectionCheckmark.setTextColor(contrastingTextColor(badgeColor));
            selectionCheckmark.setBackground(createRoundedBackground(badgeColor, 50));
            selectionCheckmark.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            avatarView.addView(selectionCheckmark, new FrameLayout.LayoutParams(-1, -1));
            LinearLayout.LayoutParams avatarParams2 = new LinearLayout.LayoutParams(avatarSizePx, avatarSizePx);
            avatarParams2.setMargins(0, 0, dpToPx(10), 0);
            rowContent.addView(avatarView, avatarParams2);

            // Avvia caricamento avatar remoto in background (executor a thread singolo)
            if (avatarsEnabled() && firstMessage.address != null && !firstMessage.address.isEmpty()) {
                String emailAddr = firstMessage.address;
                String cacheKey = emailAddr.trim().toLowerCase(Locale.ROOT);

                Bitmap cached = (Bitmap) avatarCache.get(cacheKey);
                if (cached != null) {
                    // Cache hit - usa bitmap già scaricato
                    avatarImageView.setImageBitmap(cached);
                    avatarImageView.setVisibility(View.VISIBLE);
                } else if (!activeKeys2.contains(cacheKey)) {
                    // Cache miss - scarica in background
                    backgroundExecutor.execute(new FolderMoveTask(this, emailAddr, cacheKey, avatarImageView, 3));
                }
                // Se activeKeys2.contains(cacheKey): download già in corso, la riga mostra l'iniziale
            }

            rowContent.addView(bodyView, new LinearLayout.LayoutParams(0, -2, 1.0F));

            // Colonna right: messageCount chip + data + ★ + ⌁
            LinearLayout rightCol = new LinearLayout(this);
            rightCol.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            rightCol.setOrientation(LinearLayout.VERTICAL);

            // Data breve
            String shortDate = formatDate(firstMessage.date);
            int sepIdx = shortDate.indexOf(" \u00B7 ");
            if (sepIdx >= 0) {
                shortDate = shortDate.substring(sepIdx + 3);
            }

            // Final tile: conversation count + short date.
            LinearLayout meta = new LinearLayout(this);
            meta.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

            TextView countView = createLabel(10, String.valueOf(((List) threadEntry.getValue()).size()), true);
            countView.setTextColor(iconColor);
            countView.setGravity(17);
            countView.setMinWidth(dpToPx(18));
            countView.setPadding(dpToPx(4), dpToPx(1), dpToPx(4), dpToPx(1));
            countView.setBackground(createRoundedBackground(0xFFD9F7FB, 10));
            countView.setContentDescription(getString(R.string.conversation_message_count, ((List) threadEntry.getValue()).size()));
            meta.addView(countView, new LinearLayout.LayoutParams(-2, -2));

            TextView dateLabel2 = createLabel(10, shortDate, false);
            dateLabel2.setTextColor(secondaryTextColor);
            dateLabel2.setGravity(Gravity.TOP | Gravity.RIGHT);
            dateLabel2.setPadding(dpToPx(4), dpToPx(1), 0, dpToPx(3));
            meta.addView(dateLabel2, new LinearLayout.LayoutParams(-2, -2));

            rightCol.addView(meta, new LinearLayout.LayoutParams(-1, -2));

            TextView starLabel = createLabel(17, isStarred ? "★" : "☆", false);
            starLabel.setTextColor(isStarred ? badgeColor : 0xFF9CABC0);
            starLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            starLabel.setPadding(0, 0, 0, 0);
            rightCol.addView(starLabel, new LinearLayout.LayoutParams(-1, dpToPx(24)));

            if (hasAttachments) {
                TextView hasAttachmentIndicator = createLabel(13, "\u2301", false);
                hasAttachmentIndicator.setTextColor(iconColor);
                hasAttachmentIndicator.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                hasAttachmentIndicator.setPadding(0, 0, 0, 0);
                rightCol.addView(hasAttachmentIndicator);
            }
            rowContent.addView(rightCol, new LinearLayout.LayoutParams(dpToPx(62), -2));

            // Aggiungi contenuto al frame scorribile
            swipeCard.addView(rowContent, new FrameLayout.LayoutParams(-1, -2));
            MailMessage sw_first = null;
            for (MailMessage sw_mail : (List<MailMessage>) threadEntry.getValue()) {
                String sw_e = sw_mail.address;
                if (!sw_mail.outgoing   // risposta ricevuta, non nostra: da qui leggo il contatto
                        && sw_e != null && Patterns.EMAIL_ADDRESS.matcher(sw_e).matches()) {
                    sw_first = sw_mail;
                    break;
                }
            }

            // Aggiungi colonna azioni rivelata dallo swipe
            FrameLayout swipeReveal = buildSwipeActions(swipeCard,
                    isMultiFolder() ? messageAccounts.get(firstMessage) : accountEmail, sw_first,
                    new mail.work.ActionRunnable(this, 12, threadEntry));
            contentLayout2.addView(swipeReveal, rowBlockParams);

            // Listener dello scorrimento
            swipeCard.onSlideListener = new MailSwipeAction(this, firstMessage, 0);

            swipeCard.setOnClickListener(new ExpandClickListener(this, swipeCard, threadEntry,
                    rowBackground, important, avatarView, selectionCheckmark, rowTint, firstMessage));
            swipeCard.setOnLongClickListener(new FolderLongClickListener(this, threadEntry, rowBackground,
                    important, avatarView, selectionCheckmark, rowTint));
            bodyView.setOnClickListener(new ViewClickListener(swipeCard, 1));
            bodyView.setOnLongClickListener(new LongClickRelay(swipeCard));
            bodyView.setTag(threadEntry.getKey());
            rowViews.add(bodyView);
        }
        int hidden = excessCount;
        if (hidden > 0)
            contentLayout2.addView(createPrimaryButton(getString(R.string.mail_show_more, Integer.valueOf(hidden)), new MainActionRunnable(this, 19)));

        fallbackKey = accountEmail;
        currentAccount = currentLabel;
        renderedFolder = currentFolder2;
        attachmentUris = new ArrayList<>(messageList);
        autoSave = isMultiFolder();
        backLabel = currentFolderTitle();
        buttonColor = 0;

        // Tablet: auto-open first conversation (once per list load)
        if (isTabletLayout() && !hasPendingUndo && !selectionMode && !rowViews.isEmpty()) {
            hasPendingUndo = true;
            View firstRow = (View) rowViews.get(0);
            int gen = loadGeneration;
            firstRow.post(new CallbackRunnable(this, gen, firstRow, 3));
        }
    }

    public final void enqueueView(String folderState, String emailTitle, String folderName,
                             String account, TextView view, int maxLabelWidthPx) {

        String key = f_2.m(folderName, "_", account);
        PendingAction action = new PendingAction(folderState, emailTitle, folderName, account, view, maxLabelWidthPx);

        // Add to map
        folderStates
                .computeIfAbsent(key, k -> new ArrayList<>())
                .add(action);

        // Prevent double processing for same key
        if (!listenerSet.add(key)) return;

        // Queue the key for processing
        keyQueue.addLast(key);

        showTranslationDialog();
    }

    public final void releaseAudioFocus() {
        AudioFocusRequest request = this.audioFocusRequest2;
        if (request != null) {
            ((AudioManager) getSystemService("audio")).abandonAudioFocusRequest(request);
            this.audioFocusRequest2 = null;
        }
    }

    public final boolean canShowUnified() {
        return accountStore.listAccountAddresses().size() > 1 && !accountStore.listUnifiedAccounts().isEmpty();
    }

    public final void trackDialog(AlertDialog dialog) {
        activeDialog = dialog;
    }

    public final void styleBodyText(TextView view) {
        view.setTextColor(textColor);
        view.setLinkTextColor(linkTextColor);
        applyTypeface(view, false);
    }

    public final ArrayList buildSelectionState() {
        ArrayList selected = new ArrayList();
        for (Object item : messageList) {
            if (selectedKeys.contains(buildMessageKey((MailMessage) item))) selected.add(item);
        }
        return selected;
    }

    public final void updateSelection(List selected) {
        selectedMessages.clear();
        selectedMessages.addAll(selected);
    }

    public final void clearSelection() {
        selectedMessages.clear();
        selectedKeys.clear();
    }

    public final void toggleMessageSelection(List list, GradientDrawable drawable, boolean focused, FrameLayout layout, TextView view, int color) {
        ArrayList messages = filterNamedMessages(list);
        boolean allSelected = true;
        for (Object item : messages) allSelected &= seenIds.contains(buildMessageKey2((MailMessage) item));
        for (Object item : messages) {
            if (allSelected) seenIds.remove(buildMessageKey2((MailMessage) item));
            else seenIds.add(buildMessageKey2((MailMessage) item));
        }
        refreshList();
    }

    public final void cancelPendingWork() {
        loadGeneration++;
    }

    public final void finishSync(String key, boolean force) {
        AccountFilter guards = bodyCache;
        synchronized (guards) {
            if (force) ((HashMap) guards.valuesByKey).remove(key);
            else ((HashSet) guards.keys).remove(key);
        }
        runOnUiThread(new MainActionRunnable(this, 12));
    }

    public final void moveQuickReply(int index, int delta, Runnable callback, AlertDialog dialog) {
        JSONArray replies = loadQuickReplies();
        int target = index + delta;
        if (index < 0 || target < 0 || index >= replies.length() || target >= replies.length()) return;
        try {
            Object moved = replies.get(index);
            replies.put(index, replies.get(target));
            replies.put(target, moved);
        } catch (Exception e) {
            return;
        }
        saveQuickReplies(replies);
        if (dialog != null) dialog.dismiss();
        showQuickRepliesDialog(callback);
    }

    public final void moveToFolder(String folder, MailMessage message) {
        String owner = isMultiFolder() ? messageAccounts.get(message) : accountEmail;
        if (owner == null) return;
        LinkedHashMap grouped = new LinkedHashMap();
        ArrayList messages = new ArrayList();
        messages.add(message);
        grouped.put(owner, messages);
        LinkedHashMap accountInfo = new LinkedHashMap();
        accountInfo.put(owner, accountStore.loadAccount(owner));
        applyMessageRemoval(grouped, accountInfo, folder);
    }

    public final void handleOffline(Runnable retry, Runnable fallback) {
        fallback.run();
        AlertDialog dialog = new ActivityAlertBuilder(this, this).setMessage(R.string.translation_failed)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.retry, new RunnableDialogListener(0, retry)).create();
        dialog.show();
        styleDialog(dialog);
    }

    public final void showFolderDeletion(String account) {
        Toast.makeText(this, R.string.routing_need_folder, Toast.LENGTH_SHORT).show();
    }
}
