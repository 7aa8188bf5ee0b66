package com.rallavia.gurumail;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioFocusRequest;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.e_2;
import androidx.activity.f_2;
import androidx.fragment.app.FragmentActivity;

import common.ChoiceOption;
import scroll.ScrollAnchor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import callbacks.CallbackRunnable;
import tasks.ScrollPositionRunnable;

import util.ItemMapper;
import ui.TranslationState;
import app.ui.MainActionRunnable;
import app.ui.QuoteStripper;
import app.ui.BitmapCache;
import ui.MailMessage;
import app.ui.ClickActionListener;
import ui.ListFactory;
import app.ui.MessageRowClickListener;
import app.ui.ActivityAlertBuilder;
import app.ui.MailStore;
import ui.PendingTask;
import app.ui.IconView;
import app.ui.WindowInsetsListener;
import app.ui.ActivityAction;
import app.ui.ScrollListener;
import ui.ActionRunnable;
import app.ui.LayoutChangeListener;
import app.ui.MessageListView;
import ui.EngineThreadFactory;
import ui.ClickAction;

public class MainActivity extends FragmentActivity {

    private static final String DOWNLOAD_NOTIFICATION_CHANNEL = "attachment_downloads_v1";
    private static final int DOWNLOAD_NOTIFICATION_ID = 1201;
    public static final ExecutorService backgroundExecutor3 = Executors.newSingleThreadExecutor(new EngineThreadFactory(1));
    public boolean filterActive;
    public boolean autoSave;
    public int canvasColor;
    public LinearLayout headerLayout;
    public int accentColor2;
    public FrameLayout bottomContainer;
    public volatile long progressGeneration;
    public int alternateColor;
    public int scrollPosition;
    public ProgressDialog progressDialog;
    public AudioFocusRequest audioFocusRequest;
    public int surfaceColor;
    public ObjectAnimator fadeAnimator;
    public int backToTopColor;
    public MessageListView messageListView;
    public Runnable pendingAction;
    public int selectedStrokeColor;
    public String lastQuery;
    public int selectedStrokeColor2;
    public EditText[] loginFields;
    public Spinner folderSpinner;
    public LinearLayout topBar2;
    public boolean isItalic;
    public MailStore accountStore;
    public boolean darkMode;
    public LinearLayout actionBarLayout;
    public String currentFolder;
    public LinearLayout bottomBar2;
    public Button replyButton;
    public String selectedAccount;
    public boolean composeEnabled;
    public EditText composeField;
    public boolean searchActive;
    public LinearLayout contentLayout;
    public LinearLayout messageContainer;
    public CheckBox selectAllBox;
    public LinearLayout contentLayout2;
    public LinearLayout bottomBar;
    public FrameLayout contentFrame;
    public int strokeWidth = 2;
    public int backgroundColor = -262657;
    public int primaryColor = -9029393;
    public int highlightColor = -262657;
    public int hintColor = -1050628;
    public int accentColor4 = -15623224;
    public int secondaryAccentColor = -9029393;
    public int badgeColor = -9029393;
    public final ArrayList<TextView> rowViews = new ArrayList<>();
    public String activeAccount = "";
    public ArrayList<MailMessage> loadedMessages = new ArrayList<>();
    public String backLabel = "";
    public final IdentityHashMap viewStates = new IdentityHashMap<>();
    public String accountEmail = "";
    public String accountName = "";
    public String activeAccountKey = "";
    public final ArrayList pendingItems = new ArrayList<>();
    public final IdentityHashMap<MailMessage, String> messageAccounts = new IdentityHashMap<>();
    public String currentMailbox = "MULTI_INBOX";
    public final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    public final BitmapCache imageCache = new BitmapCache(8388608, 0);
    public final ItemMapper itemMapper = new ItemMapper();
    public final Semaphore downloadPermits = new Semaphore(2);
    public final HashSet<TranslationState> activeTranslations = new HashSet<>();
    public int excessCount = 0;
    public boolean refreshPending = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final PendingTask refreshTask = new PendingTask(this, 2);
    public final HashSet expandedItems = new HashSet<>();
    public volatile int loadGeneration = 0;
    public volatile String progressLabel = "";
    public volatile String progressDetail = "";
    public boolean isMainScreen = false;
    public boolean listDirty = false;
    public boolean isCleanView = false;
    public String translationLanguage = "";
    public final ChoiceOption optionCallback = new ChoiceOption(this, 3);
    public long lastBackPress = 0L;
    public final e_2 activityCallback = new e_2(this, 19);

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
        for (TranslationState state : activeTranslations) {
            state.targetView = null;
            state.callback = null;
        }
        activeTranslations.clear();
        clearSelection();
        lastQuery = null;
        loginFields = null;
        folderSpinner = null;
        loadGeneration++;

        Runnable resolvedBack;
        if (!isMainScreen && backAction == null) {
            if (accountStore.getAccounts().isEmpty()) {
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
                            new ListFactory(23))).add(msg);
                }
            }

            int viewIndex = 0;
            for (TextView header : rowViews) {
                String threadKey = String.valueOf(header.getTag());
                List<MailMessage> thread = threadMap.get(threadKey.toLowerCase(Locale.ROOT));
                if (thread == null || thread.isEmpty()) continue;

                MailMessage top = thread.get(0);
                boolean unread = thread.stream().anyMatch(m -> m.unread || m.markedUnread);
                String rowTitle = top.outgoing
                        ? getString(R.string.to_recipient,
                        top.name.equalsIgnoreCase(top.address) ? top.address : (top.name + " · " + top.address))
                        : top.name;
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

        topBar2 = new LinearLayout(this);
        topBar2.setGravity(Gravity.CENTER);
        topBar2.setOrientation(LinearLayout.HORIZONTAL);
        topBar2.setPadding(dpToPx(14), 0, dpToPx(16), 0);
        topBar2.setBackground(createRoundedBackground(backToTopColor, 24));
        topBar2.setElevation(dpToPx(8));


        int textColor = contrastingTextColor(backToTopColor);


        IconView arrowIcon = new IconView(this, "up", textColor);
        topBar2.addView(arrowIcon, new LinearLayout.LayoutParams(dpToPx(24), dpToPx(24)));

        TextView topLabel = createLabel(14, getString(R.string.back_to_top), true);
        topLabel.setTextColor(textColor);
        topLabel.setPadding(dpToPx(7), 0, 0, 0);
        topBar2.addView(topLabel, new LinearLayout.LayoutParams(-2, -2));

        topBar2.setOnClickListener(new ClickAction(this, 3));

        topBar2.setContentDescription(getString(R.string.back_to_top));
        topBar2.setVisibility(View.GONE);

        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(-2, dpToPx(48), Gravity.BOTTOM | Gravity.END);
        buttonParams.setMargins(dpToPx(16), 0, dpToPx(16), dpToPx(16));

        contentStack.addView(topBar2, buttonParams);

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
        listView.addView(messageContainer, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        refreshUndoBar();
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
        ScrollAnchor anchor = findScrollAnchor();
        boolean shouldRestoreAnchor = false;
        if (anchor != null && messageContainer != null && previewBody.getParent() instanceof View) {
            View textParent = (View) previewBody.getParent();
            View anchorView = null;

            for (int i = 0; i < messageContainer.getChildCount(); i++) {
                View child = messageContainer.getChildAt(i);
                if (((String) anchor.key).equals(child.getTag())) {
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
                translateIntoView(message, clean, translationLanguage, previewBody, generation);
            }
            if (shouldRestoreAnchor) {
                messageListView.post(new CallbackRunnable(this, generation, anchor, 4));
            }
            return;
        }
        String translatedBody = translationStateFor(message).text;
        CharSequence displayBody = translatedBody == null ? buildStyledBody(message.body, message) : stripQuotedText(translatedBody);
        previewBody.setText(displayBody);
        applyLinkStyle(previewBody);
        bindMessageDetails(previewBody, attachmentLayout, metaView, message);
        updateTranslationView(translationStateFor(message));

        if (imageContainer != null) {
            renderAttachments(imageContainer, message);
            if (imageContainer.getTag() instanceof ImageView) {
                ((ImageView) imageContainer.getTag()).setVisibility(attachmentsWithoutSignatures(message).isEmpty() ? View.INVISIBLE : View.VISIBLE);
            }
        }

        if (previewBody.getTag() instanceof TextView && !message.body.isEmpty()) {
            identifyLanguage(message, (TextView) previewBody.getTag(), generation);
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
}
