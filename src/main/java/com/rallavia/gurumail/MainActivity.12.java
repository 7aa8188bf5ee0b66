package com.rallavia.gurumail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioFocusRequest;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.e_2;
import androidx.activity.f_2;
import androidx.fragment.app.q_2;

import callbacks.LanguageIdFailureListener;
import callbacks.ModelDownloadListener;
import callbacks.TranslateFallbackRunnable;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.google.mlkit.nl.translate.internal.TranslatorImpl;

import dialogs.ChoiceOption;

import filters.AccountFilter;

import handlers.ErrorHandler;

import i2.t_2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import u2.o9;

import app.ui.ActivityAction;
import app.ui.ActivityAlertBuilder;
import ui.ActivityDialogListener;
import ui.ActivityRunnable;
import app.ui.BackupExportTask;
import ui.EngineThreadFactory;
import ui.ExportResultRunnable;
import ui.FolderAction;
import ui.FolderEntryAction;
import ui.HelpAction;
import app.ui.IconView;
import ui.MailConnection;
import ui.MailMessage;
import app.ui.MailStore;
import app.ui.MarkdownEditText;
import ui.NavigationEntry;
import ui.NetworkUtils;
import ui.NewSetFunction;
import app.ui.RoutingRuleDialog;
import app.ui.RunnableClickListener;
import ui.TranslateRetryRunnable;
import ui.TranslationCache;
import ui.TranslationCallback;
import ui.TranslationListener;
import app.ui.UiTask;

public class MainActivity extends q_2 {
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(new EngineThreadFactory(1));
    public TextView selectedCountView;
    public int viewMode;
    public int pageIndex;
    public AudioFocusRequest audioFocusRequest;
    public int buttonColor;
    public int selectionColor;
    public int focusStrokeColor;
    public int outlineColor;
    public boolean outlineEnabled;
    public MailStore accountStore;
    public boolean darkMode;
    public MailConnection mailConnection;
    public String pendingAccountKey;
    public LinearLayout toolbarLayout;
    public String pendingFolder;
    public String pendingMessageId;
    public boolean draftDirty;
    public String pendingQuery;
    public AutoCompleteTextView toField;
    public EditText subjectField;
    public MarkdownEditText bodyField;
    public CheckBox receiptCheckBox;
    public List unifiedMessages;
    public ImageButton menuButton;
    public int strokeWidthDp = 2;
    public int primaryTextColor = -15260086;
    public int mutedTextColor = -9733996;
    public int backgroundColor = -262657;
    public int accentColor = -9029393;
    public int surfaceColor = -262657;
    public int titleTextColor = -15260086;
    public int brandColor = -15623224;
    public int secondaryTextColor = -9733996;
    public int helpButtonColor = -9029393;
    public final ArrayList pendingItems = new ArrayList<>();
    public ArrayList loadedMessages = new ArrayList<>();
    public String accountEmail = "";
    public String accountPassword = "";
    public String pageToken = "";
    public boolean loading = false;
    public int exportFlags = 511;
    public ArrayList exportSelection = new ArrayList<>();
    public String currentFolder = "INBOX";
    public final ConcurrentHashMap messageBodies = new ConcurrentHashMap<>();
    public float fontScale = 1.0F;
    public final ArrayList unifiedItems = new ArrayList<>();
    public final IdentityHashMap messageAccounts = new IdentityHashMap<>();
    public boolean unifiedMode = false;
    public String unifiedFolder = "MULTI_INBOX";
    public String unifiedAccountEmail = "";
    public String unifiedAccountPassword = "";
    public String unifiedSubFolder = "INBOX";
    public final Set selectedMessages = Collections.newSetFromMap(new IdentityHashMap<>());
    public final HashSet selectedKeys = new HashSet<>();
    public boolean endReached = false;
    public boolean syncing = false;
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final TranslationCache translationCache = new TranslationCache(393216, 3);
    public final ConcurrentHashMap.KeySetView inFlightTranslations = ConcurrentHashMap.newKeySet();
    public final HashMap translationViews = new HashMap<>();
    public final ConcurrentHashMap.KeySetView activeKeys = ConcurrentHashMap.newKeySet();
    public String searchText = "";
    public String lastSearch = "";
    public String lastFilter = "";
    public String forwardReference = "";
    public String replyReference = "";
    public final HashSet expandedIds = new HashSet<>();
    public final ArrayList attachmentUris = new ArrayList<>();
    public final ArrayDeque navigationStack = new ArrayDeque<>();
    public boolean searchOpen = false;
    public boolean composeOpen = false;
    public int hiddenVisibility = 8;
    public boolean detailsOpen = false;
    public final ChoiceOption dialogCallback = new ChoiceOption(this, 3);
    public final e_2 backPressedCallback = new e_2(this, 19);
    public final AccountFilter bodyCache = new AccountFilter(10);
    public final HashSet seenIds = new HashSet<>();
    public final HashSet pendingIds = new HashSet<>();
    public boolean cleanView = false;
    public final UiTask refreshTask = new UiTask(this, 4);

    public final void navigateBack() {
        ArrayDeque navigationStack = this.navigationStack;
        if (!navigationStack.isEmpty()) {
            NavigationEntry entry = (NavigationEntry) navigationStack.removeLast();
            MailStore store = accountStore;
            String accountKey = entry.accountKey;
            String folder = entry.folder;
            String[] credentials = store.credentials(accountKey);
            if (credentials == null) {
                // The account of this entry is gone: go back one step further
                navigateBack();
                return;
            }
            accountEmail = credentials[0];
            accountPassword = credentials[1];
            pageToken = "";
            endReached = false;
            selectedMessages.clear();
            searchText = "";
            if (folder.startsWith("MULTI_") && accountStore.accounts().size() > 1
                    && !accountStore.unifiedAccounts().isEmpty()) {
                unifiedMode = true;
                unifiedAccountEmail = accountEmail;
                unifiedAccountPassword = accountPassword;
                unifiedSubFolder = "INBOX";
                this.unifiedMessages = new ArrayList<>();
                unifiedFolder = folder;
                currentFolder = folder;
                reloadUnified();
                return;
            }
            unifiedMode = false;
            unifiedItems.clear();
            messageAccounts.clear();
            currentFolder = folder.startsWith("MULTI_") ? folder.substring(6) : folder;
            accountStore.setCurrentAccount(accountEmail);
            reloadFolder();
            return;
        }
        if (!"INBOX".equals(currentFolder) && !"MULTI_INBOX".equals(currentFolder)) {
            if (canShowUnified()) {
                switchFolder("MULTI_INBOX", false);
                return;
            }
            currentFolder = "INBOX";
            reloadFolder();
            return;
        }
        AlertDialog dialog = new ActivityAlertBuilder(this, this).setTitle(R.string.exit_app_title)
                .setMessage(R.string.exit_app_question)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new ActivityDialogListener(this, 5)).create();
        dialog.show();
        styleDialog(dialog);
    }

    public final void toggleGroupSelection(List list, GradientDrawable drawable, boolean focused, FrameLayout layout,
            TextView view, int color) {
        ArrayList messages = selectableMessages(list);
        if (messages.isEmpty()) {
            return;
        }
        HashSet selectedKeys = this.selectedKeys;
        boolean allSelected = true;
        for (Object item : messages) {
            if (!selectedKeys.contains(messageKey((MailMessage) item))) {
                allSelected = false;
            }
        }
        // All selected: deselect the group, else select all of it
        for (Object item : messages) {
            MailMessage message = (MailMessage) item;
            if (allSelected) {
                selectedKeys.remove(messageKey(message));
                continue;
            }
            selectedKeys.add(messageKey(message));
        }
        updateSelection(buildSelectionState());
        TextView countView = selectedCountView;
        if (countView != null) {
            countView.setText(getString(R.string.selected_count_hint, Integer.valueOf(selectedMessages.size())));
        }
        view.setVisibility(allSelected ? View.GONE : View.VISIBLE);
        drawable.setColor(allSelected ? color : blendColors(color, selectionColor, 0.28F));
        if (allSelected) {
            int strokeWidth = focused || outlineEnabled ? dp(strokeWidthDp) : 0;
            int strokeColor = 0;
            if (focused) {
                strokeColor = focusStrokeColor;
            } else if (outlineEnabled) {
                strokeColor = outlineColor;
            }
            drawable.setStroke(strokeWidth, strokeColor);
        } else {
            drawable.setStroke(dp(strokeWidthDp), selectionColor);
        }
        layout.invalidate();
        if (layout.getParent() instanceof View) {
            ((View) layout.getParent()).invalidate();
        }
    }

    public final String currentFolderTitle() {
        if (this.currentFolder.startsWith("MULTI_CUSTOM:")) {
            return this.currentFolder.substring(13);
        }
        if (SortingRules.isRoutingFolder(this.currentFolder)) {
            return this.currentFolder.substring(7);
        }
        String prefix;
        if (accountStore.unifiedAccounts().size() == accountStore.accounts().size()) {
            prefix = getString(R.string.unified_accounts);
        } else {
            prefix = getString(R.string.unified_selected, Integer.valueOf(accountStore.unifiedAccounts().size()));
        }
        switch (this.currentFolder) {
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
            b3.q_2 task;
            if (managers.containsKey(t3.b_2.class)) {
                j3.a_2 provider = (j3.a_2) managers.get(t3.b_2.class);
                t_2.e(provider);
                task = ((p3.d_2) provider.get()).b(model, conditions);
            } else {
                k3.a_2 error = new k3.a_2(f_2.B("Feature model '", t3.b_2.class.getSimpleName(),
                        "' doesn't have a corresponding modelmanager registered."));
                task = new b3.q_2();
                task.j(error);
            }
            task.a(new ModelDownloadListener(this, 6, language));
        }
        Toast.makeText(this, R.string.backup_model_started, Toast.LENGTH_LONG).show();
    }

    public final LinearLayout createMenuRow(String icon, String label, Runnable action) {
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setMinimumHeight(dp(48));
        layout.setPadding(dp(8), dp(3), dp(10), dp(3));
        layout.addView(new IconView(this, icon, brandColor), new LinearLayout.LayoutParams(dp(34), dp(28)));
        TextView labelView = createText(13, label, false);
        labelView.setTextColor(titleTextColor);
        layout.addView(labelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        TextView chevron = createText(20, "\u203a", true);
        chevron.setTextColor(secondaryTextColor);
        chevron.setGravity(Gravity.CENTER);
        layout.addView(chevron, new LinearLayout.LayoutParams(dp(24), LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOnClickListener(new RunnableClickListener(5, action));
        return layout;
    }

    public final void showRoutingMenu(String account) {
        ArrayList folders = SortingRules.routedFolders(accountStore, account);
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
        actions[0] = new FolderAction(this, account, 8);
        actions[1] = new FolderAction(this, account, 9);
        // Folder entries follow the two fixed entries
        for (int i = 0; i < folders.size(); i++) {
            String folder = (String) folders.get(i);
            actions[i + 2] = new FolderEntryAction(this, account, folder, 4);
        }
        if (!folders.isEmpty()) {
            actions[count - 1] = new FolderAction(this, account, 10);
        }
        showChoiceDialog(R.string.routing_title, (CharSequence[]) items.toArray(new CharSequence[0]),
                actions, new ActivityAction(this, 18), 0);
    }

    public final TextView createToolbarButton(String symbol, int descriptionRes, Runnable action) {
        TextView view = createText(23, symbol, true);
        view.setTextColor(primaryTextColor);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 0, 0, 0);
        view.setContentDescription(getString(descriptionRes));
        view.setBackground(roundedBackground(0, 24));
        view.setOnClickListener(new RunnableClickListener(4, action));
        return view;
    }

    public final TextView createLogoView() {
        TextView view = createText(21, "GuruMail", true);
        SpannableString logo = new SpannableString("GuruMail");
        logo.setSpan(new ForegroundColorSpan(titleTextColor), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        logo.setSpan(new ForegroundColorSpan(brandColor), 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        logo.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(logo);
        view.setPadding(dp(8), dp(8), dp(8), dp(8));
        return view;
    }

    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5F);
    }

    public final int maxDialogHeight() {
        return Math.min(getResources().getDisplayMetrics().heightPixels - dp(50), dp(850));
    }

    public final void showRoutingRules(String account) {
        JSONArray rules = accountStore.routingConfig(account).optJSONArray("rules");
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
        showChoiceDialog(R.string.routing_rules, (CharSequence[]) items.toArray(new CharSequence[0]),
                actions, new FolderAction(this, account, 11), 0);
    }

    public final void translateChunks(TranslatorImpl translator, ArrayList chunks, int index, StringBuilder builder,
            TranslationCallback onDone, TranslationCallback onError) {
        if (index >= chunks.size()) {
            onDone.accept(builder.toString());
            return;
        }
        b3.q_2 task = translator.e((String) chunks.get(index));
        TranslationListener listener = new TranslationListener(this, builder, translator, chunks, index, onDone, onError);
        task.c(b3.i_2.a, listener);
        task.a(new ErrorHandler(onError, 6));
    }

    public final Button createActionButton(String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(contrastingTextColor(buttonColor));
        button.setGravity(Gravity.CENTER);
        button.setBackground(roundedBackground(buttonColor, 14));
        styleButton(button);
        applyFont(button, false);
        button.setOnClickListener(new RunnableClickListener(3, action));
        return button;
    }

    public final JSONObject composeDraftJson() throws JSONException {
        JSONArray files = new JSONArray();
        for (Object uri : attachmentUris) {
            files.put(((Uri) uri).toString());
        }
        JSONObject object = new JSONObject().put("to", toField.getText().toString())
                .put("subject", subjectField.getText().toString())
                .put("body", bodyField.getText().toString())
                .put("html", Html.toHtml(bodyField.getText(), Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL))
                .put("reply", replyReference);
        CheckBox receipt = this.receiptCheckBox;
        return object.put("receipt", receipt != null && receipt.isChecked()).put("files", files)
                .put("updatedAt", System.currentTimeMillis());
    }

    public final void startExport(Uri uri, boolean fullExport, String name) {
        int flags = this.exportFlags;
        ArrayList selection = new ArrayList<>(exportSelection);
        List[] results = {new ArrayList<>()};
        runWithProgress(new BackupExportTask(this, fullExport, uri, name, flags, selection, results),
                new ExportResultRunnable(this, fullExport, results, 0), null, new ActivityRunnable(this, 6));
    }

    public final void translateInto(MailMessage message, String text, String targetLanguage, TextView view, int part) {
        if (targetLanguage != null && !targetLanguage.isEmpty() && !text.trim().isEmpty()) {
            if (!NetworkUtils.isOnline(this)) {
                handleOffline(new TranslateRetryRunnable(this, message, text, targetLanguage, view, part, 0),
                        new TranslateFallbackRunnable(this, message, targetLanguage, text, view, part));
                return;
            }
            String key = translationKey(message, targetLanguage, text);
            view.setTag(key);
            NewSetFunction newSet = new NewSetFunction(15);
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
            b3.q_2 task = identifier.e(text.length() > 2000 ? text.substring(0, 2000) : text);
            TranslationListener listener = new TranslationListener(this, identifier, key, text, view, part, targetLanguage);
            task.c(b3.i_2.a, listener);
            task.a(new LanguageIdFailureListener(this, identifier, key, text, view, part, 2));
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
        TextView view = createToolbarButton("?", R.string.help_button, new HelpAction(this, topic, 0));
        view.setTextColor(-1);
        view.setTextSize(22.0F);
        view.setBackground(roundedBackground(helpButtonColor, 24));
        view.setElevation(dp(2));
        return view;
    }
}
