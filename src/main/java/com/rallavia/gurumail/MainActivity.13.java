package com.rallavia.gurumail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.e_2;
import androidx.activity.f_2;
import androidx.fragment.app.FragmentActivity;

import app.mail.worker.AccountsCallback;
import app.mail.worker.MailSyncTask;
import app.mail.worker.MailTranslationTask;

import mail.work.ActionRunnable;
import mail.work.FolderMoveTask;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.google.mlkit.nl.translate.internal.TranslatorImpl;

import e0.ResultDispatcher;

import i2.t_2;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import k1.AccountFilter;

import org.json.JSONArray;
import org.json.JSONObject;

import p0.CallbackRunnable;
import u2.o9;
import u2.x9;
import app.ui.AccountStore;
import app.ui.AccountTask;
import app.ui.ActivityAction;
import app.ui.ActivityAlertBuilder;
import app.ui.ActivityTask;
import app.ui.AiClient;
import app.ui.AiRequestTask;
import app.ui.CancelDispatcher;
import app.ui.ChatViewHolder;
import app.ui.DialogBackListener;
import app.ui.DialogClickHandler;
import app.ui.EditorAction;
import app.ui.HighlightState;
import app.ui.MailAppUtils;
import app.ui.MailItem;
import app.ui.MailMessage;
import app.ui.MailStore;
import app.ui.MailTaskRunnable;
import app.ui.MailboxTask;
import app.ui.MainActionRunnable;
import app.ui.MainTask;
import app.ui.MarkdownEditText;
import app.ui.MessageListView;
import app.ui.QuickReplyDeleteListener;
import app.ui.QuickReplySaveListener;
import app.ui.ResultConsumer2;
import app.ui.ResultConsumer3;
import app.ui.SpanCopyTask;
import app.ui.TranslationCallback;
import app.ui.TranslationEngine;
import app.ui.TranslationResultConsumer;
import app.ui.TranslatorFailureListener;

public class MainActivity extends FragmentActivity {
    public static final String[] languageCodes = {"auto", "it", "en", "fr", "de", "es", "pt"};
    public static final String[] utilLabels = MailAppUtils.LABELS;
    public static final String[] colorKeys = {"header", "folder", "canvas", "card", "alternate", "sent", "received", "text",
            "links", "buttons", "selection", "unread", "color_menu_background", "color_menu_text", "outline"};
    public Button progressButton;
    public boolean progressActive;
    public int progressGeneration;
    public boolean draftSaved;
    public AlertDialog currentDialog;
    public TextView secondaryText;
    public int stateCounter;
    public volatile long operationId;
    public ProgressDialog operationProgress;
    public ImageButton backButton;
    public AudioFocusRequest audioFocusRequest;
    public MessageListView messageListView;
    public Runnable pendingAction;
    public AlertDialog secondaryDialog;
    public String loginScreen;
    public EditText[] loginFields;
    public Spinner folderSpinner;
    public boolean bottomBarVisible;
    public AccountStore accountStore;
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
    public AutoCompleteTextView toField;
    public EditText subjectField;
    public MarkdownEditText bodyField;
    public LinearLayout contentLayout;
    public CheckBox optionCheckBox;
    public MailStore activeRequest;
    public List loadedItems;
    public ImageButton secondaryButton;
    public AlertDialog progressDialog;
    public ProgressBar progressBar;
    public TextView progressText;
    public final ArrayList callbackQueue = new ArrayList<>();
    public final ArrayList deferredCallbacks = new ArrayList<>();
    public int backgroundColor = -262657;
    public int textColor = -15260086;
    public int surfaceColor = -1050628;
    public final IdentityHashMap baseTextSizes = new IdentityHashMap<>();
    public String accountEmail = "";
    public String accountPassword = "";
    public boolean refreshing = false;
    public String currentFolder = "INBOX";
    public List messages = new ArrayList<>();
    public boolean messagesLoaded = false;
    public final ConcurrentHashMap mailboxCache = new ConcurrentHashMap<>();
    public float minScale = 0.5F;
    public float currentScale = 1.0F;
    public final ArrayList queuedItems = new ArrayList<>();
    public final IdentityHashMap messageAccounts = new IdentityHashMap<>();
    public boolean multiAccountMode = false;
    public String multiFolder = "MULTI_INBOX";
    public final HashSet selection = new HashSet<>();
    public boolean filterActive = false;
    public final ExecutorService backgroundExecutor = Executors.newFixedThreadPool(2);
    public final ConcurrentHashMap.KeySetView activeTasks = ConcurrentHashMap.newKeySet();
    public final ConcurrentHashMap.KeySetView pendingKeys = ConcurrentHashMap.newKeySet();
    public String filterText = "";
    public int pageSize = 40;
    public int pageOffset = 0;
    public String statusMessage = "";
    public boolean editingDraft = false;
    public String draftKey = "";
    public boolean draftActive = false;
    public final ActivityTask scheduledTask = new ActivityTask(this, 2);
    public volatile int translationGeneration = 0;
    public volatile String operationLabel = "";
    public final ArrayList composeAttachments = new ArrayList<>();
    public boolean pendingSend = false;
    public final e_2 activityCallback = new e_2(this, 19);
    public final AccountFilter sharedFilter = new AccountFilter(10);
    public boolean notificationsStarted = false;
    public boolean permissionRequested = false;
    public int textZoom = 100;
    public final HashMap lookupCache = new HashMap<>();

    public final void editQuickReply(int index, Runnable onDone) {
        JSONArray replies = loadQuickReplies();
        JSONObject reply;
        if (index >= 0) {
            reply = replies.optJSONObject(index);
        } else {
            reply = null;
        }
        EditText nameField = createInputField(getString(com.rallavia.gurumail.R.string.quick_reply_name));
        nameField.setText(reply == null ? "" : reply.optString("title"));
        String bodyHint = getString(com.rallavia.gurumail.R.string.quick_reply_body);
        MarkdownEditText bodyEditor = new MarkdownEditText(this);
        configureEditor(bodyEditor, bodyHint, false);
        bodyEditor.setMinLines(5);
        bodyEditor.setMaxHeight(dpToPx(400));
        bodyEditor.setText(reply == null ? ""
                : MailAppUtils.htmlToSpannable(null, reply.optString("body"), reply.optString("html")));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(1);
        layout.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
        layout.addView(nameField);
        layout.addView(bodyEditor);
        addEditorToolbar(layout, bodyEditor, new EditorAction(1), false);
        AlertDialog.Builder builder = new ActivityAlertBuilder(this, this)
                .setTitle(index < 0 ? com.rallavia.gurumail.R.string.quick_reply_add
                : com.rallavia.gurumail.R.string.quick_replies).setView(layout)
                .setNegativeButton(com.rallavia.gurumail.R.string.back, new DialogBackListener(2, this, onDone))
                .setPositiveButton(com.rallavia.gurumail.R.string.tool_save, null);
        if (index >= 0) {
            builder.setNeutralButton(com.rallavia.gurumail.R.string.delete,
                    new QuickReplyDeleteListener(this, replies, index, onDone));
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        styleDialog(dialog);
        // Set after show() so that an invalid entry keeps the dialog open
        dialog.getButton(-1).setOnClickListener(
                new QuickReplySaveListener(this, nameField, bodyEditor, index, replies, dialog, onDone));
    }

    public final void runGeminiRequest(MailMessage message, int mode, String prompt, String instructions) {
        ChatViewHolder state = resolveAccountState(message);
        if (mode == 0 && state.flag) {
            Toast.makeText(this, com.rallavia.gurumail.R.string.translation_working, 0).show();
            return;
        }
        String email = accountEmail;
        String password = accountPassword;
        String apiKey = accountStore.getGeminiApiKey();
        String text = state.text;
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
            backgroundExecutor.execute(request);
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
        t_2.e(targetLanguage);
        TranslatorImpl translator = x9.a(new t3.d_2(sourceLanguage, targetLanguage));
        n3.b_2 conditions = requireWifi ? new n3.b_2(true) : new n3.b_2(false);
        MailTaskRunnable onDownloaded = new MailTaskRunnable(this, translator, displayText, originalText, view, position, 3);
        AccountFilter downloadTask = new AccountFilter(translator, 9, conditions);
        b3.q_2 task = translator.g.e(o3.m.INSTANCE, downloadTask);
        ResultDispatcher onSuccess = new ResultDispatcher(onDownloaded, 3);
        task.c(b3.i_2.a, onSuccess);
        task.a(new MailSyncTask(this, translator, originalText, displayText, view, position, 5));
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
                account = (String) messageAccounts.get(message);
            }
            if (account == null) {
                account = accountEmail;
            }
            AccountStore store = accountStore;
            String[] credentials;
            if (store == null) {
                credentials = null;
            } else {
                credentials = store.getCredentials(account);
            }
            if (credentials == null && account.equalsIgnoreCase(accountEmail)) {
                credentials = new String[]{accountEmail, accountPassword};
            }
            if (credentials == null) {
                Toast.makeText(this, com.rallavia.gurumail.R.string.account_unavailable, 1).show();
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
                Toast.makeText(this, "Nessuna app per salvare il file", 1).show();
                return;
            }
        }
    }

    public final void translateMessage(MailMessage message, String sourceLanguage, String targetLanguage,
            boolean requireWifi, boolean skipDownload) {
        ChatViewHolder state = resolveAccountState(message);
        state.flag = true;
        updateTranslationView(state);
        t_2.e(targetLanguage);
        TranslatorImpl translator = x9.a(new t3.d_2(sourceLanguage, targetLanguage));
        n3.b_2 conditions = requireWifi ? new n3.b_2(true) : new n3.b_2(false);
        MailTranslationTask translate = new MailTranslationTask(this, translator, message, state, targetLanguage);
        if (skipDownload) {
            translate.run();
            return;
        }
        AccountFilter downloadTask = new AccountFilter(translator, 9, conditions);
        b3.q_2 task = translator.g.e(o3.m.INSTANCE, downloadTask);
        ResultDispatcher onSuccess = new ResultDispatcher(translate, 4);
        task.c(b3.i_2.a, onSuccess);
        task.a(new TranslatorFailureListener(this, translator, state, 0));
    }

    public final void clearPendingOperation(long token, String label, View button) {
        // Ignore results of operations that were superseded or cancelled
        if (token == operationId && label.equals(operationLabel)) {
            operationId += 1L;
            operationLabel = "";
            stopSpinner();
            Dialog dialog = operationProgress;
            if (dialog != null) {
                dialog.setOnCancelListener(null);
                operationProgress.dismiss();
                operationProgress = null;
            }
            setViewsEnabled(button);
        }
    }

    public final void setViewsEnabled(View view) {
        if (view != null && view.isAttachedToWindow()) {
            view.setEnabled(true);
        }
        View back = backButton;
        if (back != null && back.isAttachedToWindow()) {
            backButton.setEnabled(true);
        }
    }

    public final void forwardMessage(String recipientEmail, MailMessage message) {
        String account;
        if (multiAccountMode) {
            account = (String) messageAccounts.get(message);
        } else {
            account = accountEmail;
        }
        String[] credentials;
        if (account == null) {
            credentials = null;
        } else {
            credentials = accountStore.getCredentials(account);
        }
        if (credentials == null) {
            Toast.makeText(this, com.rallavia.gurumail.R.string.account_unavailable, 1).show();
            return;
        }
        putFolderEntry(credentials[0], credentials[1], recipientEmail, Collections.singletonList(message));
    }

    public final void saveDraft() {
        if (draftActive && toField != null && subjectField != null && bodyField != null) {
            try {
                accountStore.saveDraft(draftKey, buildDraftJson());
                return;
            } catch (Exception e) {
                Toast.makeText(this, com.rallavia.gurumail.R.string.tool_draft_failed, 0).show();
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
            int generation = translationGeneration;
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
                Toast.makeText(this, com.rallavia.gurumail.R.string.translation_working, 0).show();
                CallbackRunnable onFinished = new CallbackRunnable(this, state, generation);
                ResultConsumer2 onFailure = new ResultConsumer2(this, onFinished, generation);
                LanguageIdentifierImpl identifier = o9.a();
                b3.q_2 task = identifier.e(source.length() > 2000 ? source.substring(0, 2000) : source);
                TranslationCallback onIdentified = new TranslationCallback(this, identifier, onFinished, generation,
                        targetLanguage, state, source, editor, current, onFailure);
                task.c(b3.i_2.a, onIdentified);
                task.a(new AccountsCallback(identifier, 4, onFailure));
            }
        }
    }

    public final void resetPendingDialogs() {
        ArrayList callbacks = deferredCallbacks;
        if (progressActive || this.progressDialog != null) {
            int index = 0;
            progressActive = false;
            progressGeneration++;
            MailStore request = activeRequest;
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

    public final void navigateBack() {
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
        Toast.makeText(this, "Sei gi\u00e0 nella schermata iniziale", 0).show();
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
                AccountStore store = accountStore;
                String screen = loginScreen;
                try {
                    JSONArray array = new JSONArray();
                    for (; index < count; index++) {
                        array.put(values[index]);
                    }
                    store.prefs.edit().putString("login_draft_" + screen, store.encrypt(array.toString()))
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
                    new ActionRunnable(onDone, 20, builder), onError);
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
        String password = accountPassword;
        new Thread(new MailboxTask(this, email, password, 7)).start();
    }

    public final void loadMailbox() {
        String key = mailboxCacheKey(accountEmail, this.currentFolder);
        List cached = (List) mailboxCache.get(key);
        if (cached == null) {
            // Nothing cached for this account and folder yet: read it in the background
            String email = accountEmail;
            String folder = this.currentFolder;
            new Thread(new MailboxTask(this, email, folder, 1), "GuruMail-local-mailbox").start();
            return;
        }
        messages = new ArrayList<>(cached);
        refreshMailboxView();
        renderMessages();
    }

    public final void saveQuickReplies(JSONArray replies) {
        getSharedPreferences("appearance", 0).edit().putString("quick_replies", replies.toString()).apply();
    }
}
