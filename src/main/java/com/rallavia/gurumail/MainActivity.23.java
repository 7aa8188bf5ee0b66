package com.rallavia.gurumail;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioFocusRequest;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.e_2;
import androidx.fragment.app.q_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.task.CallbackRunnable;
import app.ui.ActionClickListener;
import app.ui.ActivityAction;
import app.ui.CacheEvictionTask;
import app.ui.CloseDialogListener;
import app.ui.ContentTag;
import app.ui.ExpandClickListener;
import app.ui.FolderLongClickListener;
import app.ui.LongClickRelay;
import app.ui.MailMessage;
import app.ui.MailStore;
import app.ui.MainActionRunnable;
import app.ui.MainMenuClickListener;
import app.ui.MailSwipeAction;
import app.ui.ResultRunnable;
import app.ui.SlidingPanel;
import app.ui.ViewClickListener;
import mail.work.ActionRunnable;
import mail.work.FolderMoveTask;

public class MainActivity extends q_2 {

    public static final String[] languageCodes = {"auto", "it", "en", "fr", "de", "es", "pt"};
    public static final String[] mailActions = {"reply", "block_contact", "trash", "toggle_read", "favorite", "copy_address",
            "copy_body", "important", "quick_reply", "reaction", "forward", "reminder", "snooze", "calendar"};
    public Button actionButton;
    public TextView selectedCountView;
    public boolean autoSave;
    public boolean hasPendingUndo;
    public boolean updatingToolbar;
    public int folderColor;
    public int buttonColor;
    public TextView statusText;
    public int busyCount;
    public int alternateColor;
    public int accentColor;
    public AlertDialog activeDialog;
    public int selectedStrokeColor;
    public String pendingAccount;
    public int currentMode;
    public LinearLayout bottomBar;
    public MailStore accountStore;
    public boolean ready;
    public AudioFocusRequest audioFocusRequest;
    public MailMessage currentMessage;
    public LinearLayout actionBarLayout;
    public String accountName;
    public String accountEmail;
    public LinearLayout contentLayout;
    public LinearLayout contentLayout2;
    public CheckBox selectAllBox;
    public ContentTag threadState;
    public ImageButton menuButton;
    public TextView titleView;
    public int strokeWidth = 2;
    public int primaryColor = -15260086;
    public int secondaryTextColor = -9733996;
    public int buttonColor2 = -9029393;
    public int highlightColor = -262657;
    public int iconColor = -15623224;
    public int badgeColor = -9029393;
    public int accentColor7 = -15304472;
    public int errorColor = -2561548;
    public final ArrayList rowViews = new ArrayList<>();
    public String fallbackKey = "";
    public String currentAccount = "";
    public String attachmentUris = "";
    public ArrayList attachmentUris2 = new ArrayList<>();
    public String backLabel = "";
    public String lastQuery = "";
    public String currentLabel = "";
    public boolean alreadyLoaded = false;

    // --- STATO PRINCIPALE ---------------------------------------------------
    public String currentFolder2 = "INBOX";
    public List messageList = new ArrayList<>();
    public boolean isLoading = false;
    public List filteredMessages = new ArrayList<>();
    public final ArrayList pendingItems = new ArrayList<>();
    public final IdentityHashMap messageAccounts = new IdentityHashMap<>();
    public boolean multiAccountMode = false;
    public String multiInboxKey = "MULTI_INBOX";
    public String currentAccount3 = "";
    public String bccText = "";

    // --- SELEZIONE MULTIPLA M2 ----------------------------------------------
    public final Set selectedMessages = Collections.newSetFromMap(new IdentityHashMap<>());
    public final HashSet seenIds = new HashSet<>();
    public boolean selectionMode = false;
    public boolean multiAccount = false;

    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final ConcurrentHashMap avatarCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap.KeySetView activeKeys2 = ConcurrentHashMap.newKeySet();

    public String searchQuery = "";
    public int excessCount = 0;
    public String filterText = "";
    public String lastQuery2 = "";
    public long filterSinceTime = 0L;
    public long deadline = Long.MAX_VALUE;
    public boolean filterUnread = false;
    public boolean filterStarred = false;
    public boolean accountChooserShown = false;
    public String detailsLabel = "";
    public final HashSet expandedIds = new HashSet<>();
    public volatile int loadGeneration = 0;
    public final ArrayList attachmentUris2Cache = new ArrayList<>();
    public boolean attachmentsReady = false;
    public boolean isPaused = false;
    public boolean pendingReload = false;
    public final Handler mainHandler2 = new Handler(Looper.getMainLooper());
    public final e_2 backPressedCallback2 = new e_2(this, 19);
    public boolean needsRefresh = false;
    public final ArrayList activeCancels = new ArrayList<>();

    public final void renderMailboxList() {

        boolean isSearching;
        threadState = null;
        if (lastQuery.isEmpty()) {
            if (hasSavedAccounts()) {
                loadLocalMailbox();
            }
            return;
        }
        if (multiAccountMode && !isMultiFolder()) {
            restoreMailboxState();
            return;
        }
        clearLoginDrafts();
        checkNotificationPermission();
        attachmentsReady = true;
        rowViews.clear();

        // --- 1 · SALVA SESSIONE ------------------------------------------------
        String boxName = isMultiFolder() ? multiInboxKey : currentFolder2;
        String account = isMultiFolder() ? currentAccount3 : lastQuery;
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
                    isMultiFolder() ? (String) messageAccounts.get(mail) : lastQuery, mail);

        // Conta badge (unread + flagged, esclusi bloccati)
        int unreadCount = 0, flaggedCount = 0;
        for (MailMessage mail : (List<MailMessage>) messageList) {
            String accountForMail = isMultiFolder()
                    ? (String) messageAccounts.get(mail) : lastQuery;
            if (accountForMail != null && accountStore.messagePrefs.getBoolean(
                    MailStore.blockedContactKey(accountForMail, mail.fromAddress), false))
                continue; // esclude bloccati dal badge
            if (mail.unread) unreadCount++;
            if (mail.flagged) flaggedCount++;
        }

        // --- 4 · TOOLBAR M1 AGGIORNA TITOLO -----------------------------------
        updatingToolbar = true;
        String toolbarTitle = "GuruMail · " + currentFolderTitle()
                + (unreadCount > 0 ? "  ● " + unreadCount : "")
                + (flaggedCount > 0 ? "  ✦ " + flaggedCount : "");
        rebuildMailLayout(toolbarTitle, new MainActionRunnable(this, 20), false);
        updatingToolbar = false;
        applyBottomPadding();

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
            contentLayout.addView(searchBar, new LinearLayout.LayoutParams(-1, dpToPx(54)));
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
        stopRotation();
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
            TextView acctLabel = createLabel(12, getString(R.string.current_account, lastQuery), false);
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
                String threadAccount = isMultiFolder() ? (String) messageAccounts.get(threadMessage) : lastQuery;
                if (accountStore.messagePrefs.getBoolean(MailStore.importantKey(threadAccount, threadMessage), false)) { partiallyImportant = true; break; }
            }
            boolean isStarred = false;
            for (MailMessage threadMessage : (List<MailMessage>) threadEntry.getValue())
                if (threadMessage.starred) { isStarred = true; break; }
            ArrayList<MailMessage> namedSelectionMessages = filterNamedMessages((List<MailMessage>) threadEntry.getValue());
            boolean isSelected = !namedSelectionMessages.isEmpty()
                    && selectedMessages.containsAll(namedSelectionMessages);
            String senderTitle = firstMessage.fromName;
            if (firstMessage.outgoing) {
                senderTitle = senderTitle.equalsIgnoreCase(firstMessage.fromAddress)
                        ? getString(R.string.to_recipient, firstMessage.fromAddress)
                        : getString(R.string.to_recipient, firstMessage.fromName + " · " + firstMessage.fromAddress);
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
            String avatarColorKey = firstMessage.fromName != null ? firstMessage.fromName : "?";
            int autoAvatarColor = avatarPalette[Math.floorMod(avatarColorKey.hashCode(),
                    avatarPalette.length)];

            // Fallback iniziale
            String avatarInitial = (firstMessage.fromName != null && !firstMessage.fromName.trim().isEmpty())
                    ? firstMessage.fromName.trim().substring(0, 1).toUpperCase(Locale.getDefault())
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
            if (avatarsEnabled() && firstMessage.fromAddress != null && !firstMessage.fromAddress.isEmpty()) {
                String emailAddr = firstMessage.fromAddress;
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
                String sw_e = sw_mail.fromAddress;
                if (!sw_mail.outgoing   // risposta ricevuta, non nostra: da qui leggo il contatto
                        && sw_e != null && Patterns.EMAIL_ADDRESS.matcher(sw_e).matches()) {
                    sw_first = sw_mail;
                    break;
                }
            }

            // Aggiungi colonna azioni rivelata dallo swipe
            FrameLayout swipeReveal = buildSwipeActions(swipeCard,
                    isMultiFolder() ? (String) messageAccounts.get(firstMessage) : lastQuery, sw_first,
                    new ActionRunnable(this, 12, threadEntry));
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

        fallbackKey = lastQuery;
        currentAccount = currentLabel;
        attachmentUris = currentFolder2;
        attachmentUris2 = new ArrayList<>(messageList);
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

}
