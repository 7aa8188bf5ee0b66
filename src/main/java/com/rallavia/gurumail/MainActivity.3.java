package com.rallavia.gurumail;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioFocusRequest;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.f_2;
import androidx.fragment.app.FragmentActivity;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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
import java.util.function.Consumer;

import org.json.JSONArray;
import app.ui.AccountTask;
import app.ui.ChatViewHolder;
import app.ui.AccountMessage;
import app.ui.RunnableClickListener;
import app.ui.ScrollIfCurrentRunnable;
import app.ui.MailMessage;
import app.ui.SetMatchFilter;
import app.ui.CancelHandler2;
import app.ui.DialogDismissListener2;
import app.ui.ConfirmClickListener;
import app.ui.CancelDialogListener;
import app.ui.SetMembershipFilter;
import app.ui.TtsManager;
import app.ui.LanguagePickerRunnable;
import app.ui.TranslateLanguageListener;
import app.ui.ActionClickListener;
import app.ui.TranslationSettingsClickListener;
import app.ui.ScheduledDeleteTask;
import app.ui.ActivityAlertBuilder;
import app.ui.MailStore;
import app.ui.EditorToolbarAction;
import app.ui.MarkdownEditText;
import app.ui.MailAppUtils;
import app.ui.ViewClickListener;
import app.ui.PendingAction;
import app.ui.ToolbarActionListener;
import app.ui.CloseDialogListener;
import app.ui.IconView;
import app.ui.DialogClickListener2;
import app.ui.MessageListView;
import app.ui.ContentTag;
import app.ui.CancelHandle;
import app.ui.ThemedListAdapter;

public class MainActivity extends FragmentActivity {

    public static final String[] languageCodes = {"auto", "it", "en", "fr", "de", "es", "pt"};

    public static final String[] fontFamilies = {
            "sans-serif", "serif", "sans-serif-condensed", "monospace", "cursive"
    };

    public static final String[] ACTION_KEYS = {
            "reply", "block_contact", "trash", "toggle_read", "favorite",
            "copy_address", "copy_body", "important", "quick_reply", "reaction", "forward", "reminder", "snooze", "calendar"
    };

    public boolean isBusy;

    public TextView selectedCountView;
    public int accentColor;
    public boolean filterActive;
    public boolean hasPendingUndo;
    public TtsManager activeSession;
    public int accentColor2;
    public AlertDialog progressDialog;
    public AudioFocusRequest audioFocusRequest;
    public ObjectAnimator fadeAnimator;
    public int cancelCount;
    public int backToTopColor;
    public MessageListView messageListView;
    public AlertDialog confirmDialog;
    public boolean appLocked;
    public int strokeColor;
    public boolean hasStroke;
    public MailStore accountStore;
    public boolean darkMode;
    public MailMessage currentMessage;
    public String lastQuery;
    public AutoCompleteTextView searchInput;
    public String currentAccount2;
    public LinearLayout contentLayout2;
    public CheckBox selectAllBox;
    public ContentTag threadState;
    public boolean isBatchUpdating;
    public boolean hasDeferredReload;
    public final ArrayList listeners = new ArrayList<>();
    public final ArrayList deferredCallbacks = new ArrayList<>();
    public int strokeWidth = 2;
    public int primaryColor = -15260086;
    public int buttonColor2 = -9029393;
    public int highlightColor = -262657;
    public int darkColor = -15260086;
    public int cardColor = -1050628;
    public int accentColor4 = -15623224;
    public int accentColor5 = -9029393;
    public ArrayList attachmentUris = new ArrayList<>();
    public String accountEmail = "";
    public String accountName = "";
    public String currentFolder2 = "INBOX";
    public List<MailMessage> messageList = new ArrayList<>();
    public boolean isLoading = false;
    public List<MailMessage> pendingMessages = new ArrayList<>();

    public String ccText = "";
    public final Set<Object> selectedMessages = Collections.newSetFromMap(new IdentityHashMap<>());
    public final HashSet seenIds = new HashSet<>();
    public boolean selectionMode = false;
    public boolean selectionMode2 = false;
    public final Set<Object> expandedKeys = Collections.newSetFromMap(new IdentityHashMap<>());
    public boolean multiAccount = false;
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final ConcurrentHashMap avatarCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap.KeySetView activeKeys2 = ConcurrentHashMap.newKeySet();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final CloseDialogListener autoSaveTask = new CloseDialogListener(this, 2);
    public boolean isOfflineLoaded = false;
    public volatile int loadGeneration = 0;
    public volatile String currentStatusText = "";
    public boolean attachmentsReady = false;
    public boolean isPaused = false;
    public boolean isCleanView = false;
    public boolean notificationRequested = false;
    public boolean isDeleting = false;
    public boolean needsRefresh = false;
    public int fontPercent = 100;
    public final HashMap archiveCache = new HashMap<>();
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    public final ArrayList activeCancels = new ArrayList<>();
    public final HashSet deletedKeys = new HashSet<>();
    public final ConcurrentHashMap.KeySetView activeKeys = ConcurrentHashMap.newKeySet();
    public final HashMap folderStates = new HashMap<>();
    public final HashSet listenerSet = new HashSet<>();
    public final ArrayDeque keyQueue = new ArrayDeque<>();

    public final ArrayList<AccountMessage> pendingItems = new ArrayList<>();

    public final IdentityHashMap messageAccounts = new IdentityHashMap<>();

    public String searchQuery2 = "";

    public boolean multiAccountMode = false;

    public String multiInboxKey = "MULTI_INBOX";

    public boolean isTagging = false;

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
                threadState.invalidated = true;
                for (Map.Entry<String, List<MailMessage>> entry : handle.messagesByAccount.entrySet()) {
                    Set<String> keys = new HashSet<>();
                    for (MailMessage msg : entry.getValue()) {
                        keys.add(buildCacheKey(entry.getKey(), msg));
                    }
                    threadState.groups.entrySet()
                            .removeIf(new SetMembershipFilter(this, keys, 5));
                }
            }
            if (!attachmentsReady && !currentStatusText.isEmpty()) {
                List<MailMessage> updated = new ArrayList<>(pendingMessages);
                if (updated.removeIf(new SetMembershipFilter(removedKeys, 6))) {
                    if (updated.isEmpty()) {
                        if (multiAccountMode) {
                            restoreMailboxState();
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
        ArrayList allAccounts = accountStore.listAccounts();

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

    public final void addButtonRow(String label, Runnable action) {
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
        String targetEmail = withBody ? target.email : null;
        String targetName = withBody ? target.name : null;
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

}
