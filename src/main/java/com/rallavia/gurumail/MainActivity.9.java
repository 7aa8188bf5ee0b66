package com.rallavia.gurumail;
import android.app.AlertDialog;
import android.graphics.Color;
import android.media.AudioFocusRequest;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.activity.f_2;
import androidx.fragment.app.FragmentActivity;

import form.PortSelectionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;
import app.ui.ChatViewHolder;
import app.ui.BitmapCache;
import app.ui.MailMessage;
import app.ui.CollapsibleTextWatcher;
import app.ui.DialogDismissTask;
import app.ui.CancelHandler2;
import app.ui.ClickActionListener;
import app.ui.DialogDismissListener2;
import app.ui.DragReorderListener;
import app.ui.ActionDialogListener;
import app.ui.RunnableDialogListener;
import app.ui.MainActionRunnable2;
import app.ui.MailOperationRunnable;
import app.ui.ActivityAlertBuilder;
import app.ui.MailStore;
import app.ui.ReplyDialogClickListener;
import app.ui.CloseDialogListener;
import app.ui.TouchHandler;
import app.ui.ActivityAction;
import app.ui.FlagHolder;
import app.ui.ActionRunnable;
import app.ui.DialogClickListener2;
import app.ui.ManualAccountSaveTask;
import app.ui.MessageListView;
import app.ui.ActionDialogListener2;
import app.ui.DialogActionListener2;
import scroll.ScrollAnchor;

public class MainActivity extends FragmentActivity {
    public static final String[] ACTION_KEYS = {"reply", "block_contact", "trash", "toggle_read", "favorite", "copy_address",
            "copy_body", "important", "quick_reply", "reaction", "forward", "reminder", "snooze", "calendar"};
    public int pendingCount;
    public boolean draftSaved;
    public AlertDialog currentDialog;
    public int primaryColor;
    public int secondaryColor;
    public int fieldTextColor;
    public AudioFocusRequest audioFocusRequest;
    public int audioFocusState;
    public MessageListView messageListView;
    public Runnable pendingAction;
    public AlertDialog overlayDialog;
    public int surfaceColor;
    public String loginProvider;
    public int outlineColor;
    public boolean refreshPending;
    public EditText[] loginFields;
    public Spinner securitySpinner;
    public MailStore accountStore;
    public boolean isPaused;
    public LinearLayout panelLayout;
    public String pendingFolder;
    public String pendingQuery;
    public LinearLayout contentLayout;
    public CheckBox selectAllBox;
    public final ArrayList pendingAttachments = new ArrayList<>();
    public int backgroundColor = -262657;
    public int fieldColor = -262657;
    public int cardColor = -262657;
    public int ink = -15260086;
    public int rowColor = -1050628;
    public int accent = -9029393;
    public int linkColor = -9029393;
    public final IdentityHashMap attachmentDownloadTags = new IdentityHashMap<>();
    public String accountEmail = "";
    public String accountName = "";
    public String currentFolder = "INBOX";
    public List messages = new ArrayList<>();
    public final ConcurrentHashMap translationRequests = new ConcurrentHashMap<>();
    public float textScale = 1.0F;
    public final ArrayList selectedMessageIds = new ArrayList<>();
    public final IdentityHashMap holdersByRoot = new IdentityHashMap<>();
    public boolean multiAccountMode = false;
    public String multiInboxKey = "MULTI_INBOX";
    public String currentAccount = "";
    public String searchQuery = "";
    public final HashSet savedAttachmentIds = new HashSet<>();
    public boolean addingAccount = false;
    public final ExecutorService whisperExecutor = Executors.newSingleThreadExecutor();
    public final Semaphore downloadPermits = new Semaphore(2);
    public final HashSet loadedMessageIds = new HashSet<>();
    public final ExecutorService prefetchExecutor = Executors.newFixedThreadPool(2);
    public final ConcurrentHashMap.KeySetView inFlightTranslations = ConcurrentHashMap.newKeySet();
    public final BitmapCache bitmapCache = new BitmapCache(393216, 3);
    public final ConcurrentHashMap.KeySetView inFlightDownloads = ConcurrentHashMap.newKeySet();
    public final HashMap avatarCache = new HashMap<>();
    public final CloseDialogListener closeDialogListener = new CloseDialogListener(this, 2);
    public volatile int loadGeneration = 0;
    public boolean loginInProgress = false;
    public boolean resyncQueued = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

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
                new ActivityAction(this, 12),
                new ActivityAction(this, 14),
                new ActivityAction(this, 17),
                new ActivityAction(this, 15),
                new ActivityAction(this, 16)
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
            folderActions.add(new ActivityAction(this, 18));
        }
        folderLabels.add(getString(R.string.routing_create) + " / " + getString(R.string.routing_rules));
        folderIcons.add("add");
        folderActions.add(new ActivityAction(this, 18));
        addActionMenuSection(menu, R.string.menu_section_folders,
            folderLabels.toArray(new String[0]),
            folderIcons.toArray(new String[0]),
            folderActions.toArray(new Runnable[0]), holder);

        addActionMenuSection(menu, R.string.menu_section_messages,
            new String[]{getString(R.string.tool_local_draft), getString(R.string.sent), getString(R.string.tool_pending), getString(R.string.tool_archive), getString(R.string.spam), getString(R.string.trash)},
            new String[]{"draft","send","schedule","archive","spam","trash"},
            new Runnable[]{
                new ActivityAction(this, 4),
                new ActivityAction(this, 5),
                new ActivityAction(this, 2),
                new ActivityAction(this, 6),
                new ActivityAction(this, 7),
                new ActivityAction(this, 8)
            }, holder);

        addActionMenuSection(menu, R.string.menu_section_tools,
            new String[]{getString(R.string.menu_customize), getString(R.string.colors), getString(R.string.menu_account_options), getString(R.string.menu_backup_export) + " / " + getString(R.string.menu_backup_import), getString(R.string.help_guide)},
            new String[]{"settings","palette","account","backup","❓"},
            new Runnable[]{
                new CloseDialogListener(this, 6),
                new ActivityAction(this, 9),
                new ActivityAction(this, 10),
                new ActivityAction(this, 11),
                new ActivityAction(this, 13)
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
        String external = message.remoteImages;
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
            .setPositiveButton(R.string.backup_save_location, new ActionDialogListener2(this, password, repeat, 4))
            .create();
        dialog.show();
        styleDialog(dialog);
    }

    // Snapshots the current scroll position: the first tagged row whose bottom
    // is below the top edge, with the offset of the top edge inside that row.
    public final ScrollAnchor getScrollAnchor() {
        if (messageListView == null || contentLayout == null) return null;
        int scrollY = messageListView.getScrollY();
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View row = contentLayout.getChildAt(i);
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
        currentFolder = "INBOX";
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

    public final String getActiveFolder() {
        if (multiAccountMode) {
            return multiInboxKey;
        }
        return currentFolder;
    }

    public final void showManualAccountForm() {
        loginInProgress = false;
        showFormPage(getString(R.string.manual_account), new ActionRunnable(this, 4), false);
        contentLayout.addView(createLabel(14, getString(R.string.manual_secure), false));
        addButton(getString(R.string.login_help), new ActionRunnable(this, 1));
        EditText email = createInputField(getString(R.string.email_address));
        email.setInputType(33);
        email.setText(addingAccount ? "" : accountEmail);
        EditText imapHost = createInputField(getString(R.string.manual_imap_host));
        EditText imapPort = createInputField(getString(R.string.manual_imap_port));
        imapPort.setInputType(2);
        imapPort.setText("993");
        EditText imapUser = createInputField(getString(R.string.manual_imap_user));
        EditText smtpHost = createInputField(getString(R.string.manual_smtp_host));
        EditText smtpPort = createInputField(getString(R.string.manual_smtp_port));
        smtpPort.setInputType(2);
        smtpPort.setText("465");
        EditText smtpUser = createInputField(getString(R.string.manual_smtp_user));
        Spinner spinner = new Spinner(this);
        String[] securityModes = {getString(R.string.manual_ssl), getString(R.string.manual_starttls)};
        spinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, securityModes));
        spinner.setOnItemSelectedListener(new PortSelectionListener(smtpPort, 2));
        for (EditText field : new EditText[]{email, imapHost, imapPort, imapUser}) {
            contentLayout.addView(field);
        }
        EditText imapPassword = addPasswordField(getString(R.string.manual_imap_password), contentLayout);
        for (EditText field : new EditText[]{smtpHost, smtpPort, smtpUser}) {
            contentLayout.addView(field);
        }
        EditText smtpPassword = addPasswordField(getString(R.string.manual_smtp_password), contentLayout);
        contentLayout.addView(spinner);
        // Same order as the saved "manual" settings; index 9 holds the security mode.
        EditText[] fields = {email, imapHost, imapPort, imapUser, imapPassword, smtpHost, smtpPort, smtpUser, smtpPassword};
        String[] saved = accountStore.loadServerSettings("manual");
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

}
