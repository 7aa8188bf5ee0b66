package com.rallavia.gurumail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.e_2;
import androidx.activity.f_2;
import androidx.fragment.app.q_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.actions.RefreshAction;
import app.callbacks.CallbackRunnable;
import app.ui.ChatViewHolder;
import app.ui.QuoteStripper;
import app.ui.StoreSession;
import app.ui.SearchErrorTask;
import app.ui.BitmapCache;
import app.ui.MailMessage;
import app.ui.SortComparator;
import app.ui.ClickActionListener;
import app.ui.MailPopupClickListener;
import app.ui.MessageRowClickListener;
import app.ui.AttachmentWriter;
import app.ui.MessageLoadClickListener;
import app.ui.MailAppUtils;
import app.ui.TranslateToggleListener2;
import app.ui.CloseDialogListener;
import app.ui.MessageBodyLoader;
import app.ui.IconView;
import app.ui.MailFilter;
import app.ui.ObjectFactory;
import app.ui.ActionRunnable;
import app.ui.ViewClickListener2;
import app.ui.PostActionTask;
import app.ui.MessageListView;
import app.ui.ListRefreshTask;
import app.ui.CheckCircleView;
import app.ui.EngineThreadFactory;
import app.ui.MailSwipeAction;
import app.ui.SlidingPanel;
import app.ui.GenerationCounter;
import app.ui.SessionLock;

public class MainActivity extends q_2 {
    public static final ExecutorService backgroundExecutor3 = Executors.newSingleThreadExecutor(new EngineThreadFactory(1));

    public Button actionButton1;
    public boolean filterActive;
    public int bgColorSelected;
    public TextView statusText3;
    public int bgColorNormal;
    public volatile long foregroundSeq;
    public volatile long lastRefreshTime;
    public int textColor2;
    public int textColor;
    public ImageButton refreshButton;
    public int accentColor;
    public int accentColor3;
    public int backToTopColor;
    public MessageListView messageListView;
    public Runnable pendingAction;
    public int selectedStrokeColor;
    public boolean autoLoadImages;
    public int strokeColor;
    public LinearLayout actionBarLayout;
    public boolean hasStroke;
    public boolean autoRefresh;
    public MailMessage currentMessage;
    public String lastQuery;
    public String activeAccountKey2;
    public Bitmap avatarBitmap;
    public LinearLayout contentLayout;
    public LinearLayout contentLayout2;
    public List accountList;
    public TextView statusText;
    public int strokeWidth = 2;
    public int accentColor4 = -9029393;
    public int chatBubbleColor = -262657;
    public int highlightColor = -1050628;
    public int buttonColor2 = -15623224;
    public int accentColor5 = -9029393;
    public String fallbackKey = "";
    public String currentFolder2 = "";
    public ArrayList attachmentUris = new ArrayList<>();
    public String accountEmail = "";
    public String accountName = "";
    public String activeAccountKey = "";
    public boolean alreadyLoaded = false;
    public String currentFolder = "INBOX";
    public List messageList = new ArrayList<>();
    public List pendingMessages = new ArrayList<>();
    public final ArrayList pendingItems = new ArrayList<>();
    public final IdentityHashMap messageAccounts = new IdentityHashMap<>();
    public boolean multiAccountMode = false;
    public final HashSet seenIds = new HashSet<>();
    public boolean selectionMode2 = false;
    public final Set expandedKeys = Collections.newSetFromMap(new IdentityHashMap<>());
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final BitmapCache memoryCache = new BitmapCache(8388608, 0);
    public final HashSet activeViews = new HashSet<>();
    public final ConcurrentHashMap avatarCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap.KeySetView activeKeys2 = ConcurrentHashMap.newKeySet();
    public final HashSet collapsedIds = new HashSet<>();
    public volatile int loadGeneration = 0;
    public volatile String currentStatusText = "";
    public volatile String pendingFolder = "";
    public boolean attachmentsReady = false;
    public int hiddenVisibility = 8;
    public boolean isCleanView = false;
    public String moveTarget = "";
    public long lastRefreshTime2 = 0L;
    public final e_2 backPressedCallback2 = new e_2(this, 19);
    public final ArrayList activeCancels = new ArrayList<>();

    public final void renderList(List pendingMessages) {
        this.attachmentsReady = false;
        this.pendingMessages = pendingMessages;
        if (this.filterActive) {
            this.attachmentUris.removeIf(new MailFilter(this, 1));
        } else if (this.fallbackKey.equalsIgnoreCase(this.accountEmail) && this.currentFolder2.equals(this.currentFolder)) {
            this.attachmentUris = new ArrayList<>(this.messageList);
        }

        String accountKey = (
                this.accountEmail.toLowerCase(Locale.ROOT) + "|"
                        + this.activeAccountKey.toLowerCase(Locale.ROOT) + "|"
                        + MailAppUtils.normalizeFolder(currentFilterKey())
        );
        if (!accountKey.equals(this.currentStatusText)) {
            String accountLower = this.accountEmail.toLowerCase(Locale.ROOT);
            GenerationCounter counter = (GenerationCounter) AttachmentWriter.foregroundCounters.computeIfAbsent(accountLower, new ObjectFactory(0));
            long nextSeq;
            // Move the open foreground store session over to the next generation
            synchronized (counter) {
                long previousSeq = counter.value.get();
                nextSeq = counter.value.incrementAndGet();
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
        applyBottomPadding();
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
                restoreMailboxState();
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
            String senderText = this.isCleanView ? (message.outgoing ? this.accountEmail : message.sender) : (message.outgoing ? this.getString(com.rallavia.gurumail.R.string.to_recipient, message.recipient) : message.sender);
            TextView senderLabel = this.createLabel(13, f_2.n(new StringBuilder(), message.starred ? "★ " : "", senderText), true);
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
                checkbox.setEnabled(message.size > 0 && message.url != null && !message.url.isEmpty());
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
            String cleanBody = this.isCleanView && cleanBodyAvailable ? QuoteStripper.stripQuotes(originalBodyForClean, message.signature) : "";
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
                this.bindMessageBody(activeBodyText, htmlContainer, textModeButton, message);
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
            MessageLoadClickListener loadClickListener = new MessageLoadClickListener(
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
                    this.translateIntoView(message, cleanBody, this.moveTarget, activeBodyText, capturedGeneration);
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
            panel.swipeCallback = null;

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
}
