package com.rallavia.gurumail;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Patterns;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.f_2;
import androidx.fragment.app.FragmentActivity;

import app.auth.OAuthProviderConfig;
import app.auth.model.SignInResult;
import app.ui.ActionClickListener;
import app.ui.ActionRunnable;
import app.ui.ActivityAction;
import app.ui.ActivityAlertBuilder;
import app.ui.AudioFocusListener;
import app.ui.AutoCompleteListener;
import app.ui.CacheEvictionTask;
import app.ui.CloseDialogListener;
import app.ui.DebouncedCheckListener;
import app.ui.DialogDismissListener2;
import app.ui.DraftSelectListener;
import app.ui.DraftTask;
import app.ui.HighlightState;
import app.ui.MailMessage;
import app.ui.MailStore;
import app.ui.MainActionClickListener;
import app.ui.MainActionRunnable;
import app.ui.MainActionRunnable2;
import app.ui.MainMenuClickListener;
import app.ui.MarkdownEditText;
import app.ui.MenuClickListener;
import app.ui.OAuthValidationTask;
import app.ui.PreferenceToggleTask;
import app.ui.ResultConsumer2;
import app.ui.SearchErrorTask;
import app.ui.SearchTextWatcher;
import app.ui.TtsManager;
import mail.work.FolderMoveTask;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity
{
    public static final String[] FOLDER_KEYS = {"INBOX","SPAM","ALL","UNREAD","FAVORITES","SENT","DRAFTS","OUTBOX","TRASH","ARCHIVE"};

    public boolean autoSave;
    public boolean isPaused;
    public MarkdownEditText inlineEditor;
    public int fontIndex;
    public boolean refreshPending;
    public CheckBox autoSaveCheck;
    public int currentSwipeOp;
    public AlertDialog confirmDialog;
    public int bgColorSelected;
    public int folderColor;
    public TextView statusText;
    public int canvasColor;
    public TtsManager activeSession;
    public int buttonColor;
    public int alternateColor;
    public AlertDialog progressDialog;
    public int textColor;
    public AudioFocusRequest audioFocusRequest;
    public int accentColor3;
    public ObjectAnimator fadeAnimator;
    public int cancelCount;
    public int backToTopColor;
    public AlertDialog currentDialog;
    public boolean hasStroke;
    public MailStore accountStore;
    public boolean darkMode;
    public String statusMessage;
    public LinearLayout actionBarLayout2;
    public Button replyButton;
    public AutoCompleteTextView searchInput;
    public String pendingText;
    public AutoCompleteTextView searchField;
    public boolean composerOpen;
    public EditText subjectField;
    public MarkdownEditText bodyField;
    public LinearLayout contentLayout2;
    public CheckBox selectAllBox;
    public ImageButton menuButton;
    public int strokeWidth = 2;
    public int secondaryTextColor = -9733996;
    public int accentColor2 = -9029393;
    public int buttonColor3 = -1050628;
    public int badgeColor = -9029393;
    public String accountEmail = "";
    public String activeAccountKey = "";
    public String currentFolder2 = "INBOX";
    public List messageList = new ArrayList<>();
    public float alphaValue = 0.5F;
    public final ArrayList pendingItems = new ArrayList<>();
    public final IdentityHashMap messageAccounts = new IdentityHashMap<>();
    public String multiInboxKey = "MULTI_INBOX";
    public final Set selectedMessages = Collections.newSetFromMap(new IdentityHashMap<>());
    public final HashSet seenIds = new HashSet<>();
    public boolean selectionMode = false;
    public boolean multiAccount = false;
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final ConcurrentHashMap.KeySetView imageKeys = ConcurrentHashMap.newKeySet();
    public final ConcurrentHashMap.KeySetView activeKeys2 = ConcurrentHashMap.newKeySet();
    public String searchQuery = "";
    public boolean filterStarred = false;
    public String detailsKey = "";
    public String detailsLabel = "";
    public boolean draftActive = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final CloseDialogListener autoSaveTask = new CloseDialogListener(this, 2);
    public final HashSet expandedIds = new HashSet<>();
    public final HashSet collapsedIds = new HashSet<>();
    public volatile int loadGeneration = 0;
    public final ArrayList attachmentUris2 = new ArrayList<>();
    public boolean draftSaved = false;
    public boolean isCleanView = false;
    public boolean attachmentsReady = false;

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
            this.fadeAnimator = ObjectAnimator.ofFloat(view, "rotation", 0.0F, 360.0F);
            this.fadeAnimator.setDuration(900L);
            this.fadeAnimator.setRepeatCount(-1);
            this.fadeAnimator.setInterpolator(new LinearInterpolator());
            this.fadeAnimator.start();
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
            final AlertDialog dialog = (new ActivityAlertBuilder(this, this)).setTitle(R.string.tool_local_draft).setMessage(details).setItems(items, new DraftSelectListener(this, account, draft, 0)).setNegativeButton(R.string.cancel, null).create();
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
                Toast.makeText(this, R.string.offline_failed, 1).show();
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
        this.composerOpen = true;
        String title = quotedText.length() > 0 && !startsWithReply ? this.getString(R.string.forward) : (!recipientAddress.isEmpty() ? this.getString(R.string.reply_to) + " " + recipientAddress : this.getString(R.string.new_mail));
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
            String address = message.senderEmail;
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
        configureEditor(body, bodyHint, false);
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
        attachButton.setOnClickListener(new MainActionClickListener(this, 0));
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

}
