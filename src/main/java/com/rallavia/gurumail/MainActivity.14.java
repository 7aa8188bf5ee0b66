package com.rallavia.gurumail;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioFocusRequest;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.e_2;
import androidx.activity.f_2;
import androidx.fragment.app.q_2;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import langid.StyleMatch;

import tasks.TaskThreads;
import app.tasks.TranslationTask;
import translation.TranslationFailureListener;
import app.ui.ActionDialogListener2;
import app.ui.AccountMessage;
import app.ui.AccountSelectListener;
import app.ui.ActivityAlertBuilder;
import app.ui.CancelHandler;
import app.ui.CancelHandler2;
import app.ui.ChatViewHolder;
import app.ui.DialogActionListener2;
import app.ui.DialogClickListener2;
import app.ui.MailAppUtils;
import app.ui.MailComparator;
import ui.MailMessage;
import app.ui.MailOperationRunnable;
import app.ui.MailStore;
import app.ui.MailSwipeAction;
import app.ui.MailTaskRunnable;
import app.ui.MainActionRunnable;
import app.ui.MainMenuClickListener;
import app.ui.ObjectFactory;
import app.ui.ReadReceiptTask;
import app.ui.ResultDeliveryRunnable;
import ui.ScheduledNotifier;
import ui.SearchClickListener;
import app.ui.SearchTask;
import ui.StringArrayFactory;
import app.ui.ThemedListAdapter;
import app.ui.TranslationCallback2;
import ui.TranslationEngine;
import app.ui.WebHeightCallback;

public class MainActivity extends q_2 {
    public static final String[] THEME_KEYS = {"header", "folder", "canvas", "card", "alternate", "sent", "received", "text", "links", "buttons", "selection", "unread", "color_menu_background", "color_menu_text", "outline"};
    public static final int[] colorDefaults    = {-262657, -9029393, -1116165, -262657, -919556, -1120001, -262657, -15260086, -15623224, -9029393, -1514497, -16220190, -262657, -15260086, -2824975};

    public static final String[] fontFamilies = {"sans-serif", "serif", "sans-serif-condensed", "monospace", "cursive"};
    public static final int[] fontLabelIds = {R.string.font_sans, R.string.font_serif, R.string.font_condensed, R.string.font_monospace, R.string.font_cursive};
    public static final String[] FOLDER_KEYS = {"INBOX", "SPAM", "ALL", "UNREAD", "FAVORITES", "SENT", "DRAFTS", "OUTBOX", "TRASH", "ARCHIVE"};
    public static final Pattern STYLE_ATTRIBUTE_PATTERN = Pattern.compile("(?is)\\bstyle\\s*=\\s*([\\\"'])(.*?)\\1");
    public static final String[] MESSAGE_ACTION_KEYS = {"reply", "block_contact", "trash", "toggle_read", "favorite", "copy_address", "copy_body", "important", "quick_reply", "reaction", "forward", "reminder", "snooze", "calendar"};
    public MailStore accountStore;
    public TextView titleView;
    public Bitmap avatarBitmap;
    public int primaryColor = -15260086;
    public int secondaryTextColor = -9733996;
    public int accentColor6   = -9733996;
    public int iconColor      = -15623224;
    public int badgeColor     = -9029393;
    public String accountEmail = "";

    public String currentFolder2 = "INBOX";
    public List messageList = new ArrayList();
    public boolean isLoading = false;
    public ProgressBar loadingBar;
    public final ConcurrentHashMap messageCache = new ConcurrentHashMap();
    public final ConcurrentHashMap.KeySetView keySet = ConcurrentHashMap.newKeySet();

    public float textScale = 1.0f;
    public Button actionButton;
    public final ArrayList pendingItems = new java.util.ArrayList();
    public String currentAccount2;
    public String pendingAddress;
    public AudioFocusRequest audioFocusRequest;
    public final IdentityHashMap messageAccounts = new IdentityHashMap();

    public String searchQuery2 = "";

    public String multiInboxKey = "MULTI_INBOX";

    public String ccText  = "";

    public String bccText = "";
    public final HashSet seenIds = new HashSet();
    public boolean multiAccount = false;

    public final Semaphore downloadPermits = new Semaphore(2);

    public final ConcurrentHashMap.KeySetView activeKeys2
            = ConcurrentHashMap.newKeySet();

    public String searchQuery    = "";

    public String draftBody    = "";
    public String lastQuery2 = "";
    public long filterSinceTime   = 0L;
    public long deadline  = Long.MAX_VALUE;
    public boolean filterUnread   = false;
    public boolean filterStarred  = false;
    /**
     * Generation number handed to search workers; a server search increments it.
     */
    public volatile int loadGeneration = 0;

    public final java.util.ArrayDeque navigationStack = new java.util.ArrayDeque();

    public boolean attachmentsReady = false;

    public boolean isPaused = false;
    public boolean isLoading2 = false;
    public final e_2 backPressedCallback2 = new e_2(this, 19);

    public boolean isDeleting = false;
    public int fontPercent = 100;
    public java.util.ArrayList history = new java.util.ArrayList();

    /**
     * Account (lower case) → messages queued for body archiving.
     */
    public final java.util.HashMap archiveCache = new java.util.HashMap<>();

    /**
     * Accounts whose archiving worker has been started, guards against double-starting it.
     */
    public final java.util.HashSet archivingFolders = new java.util.HashSet<>();
    public final java.util.HashMap folderStates = new java.util.HashMap<>();

    public final ArrayList listeners = new ArrayList();
    public final ArrayList deferredCallbacks = new ArrayList();
    public boolean isBusy;
    public int currentMode;
    public AlertDialog activeDialog2;
    public AlertDialog currentDialog;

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
            startTranslation();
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
        startTranslation();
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
            sorted.sort(new MailComparator(12));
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
        createField2.setText(draftBody);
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

        LanguageIdentifierImpl identifier = StyleMatch.create();
        TranslationTask p = identifier.e(mailMessage.body.length() > 2000 ? mailMessage.body.substring(0, 2000) : mailMessage.body);
        TranslationCallback2 translationCallback2 = new TranslationCallback2(this, identifier, resolveAccountState, str, mailMessage, textView, textView2, i);
        p.addOnSuccessListener(TaskThreads.mainThread, translationCallback2);
        p.addOnFailureListener(new TranslationFailureListener(this, identifier, resolveAccountState));
    }

    public final EditText createField(String str) {
        EditText editText = new EditText(this);
        configureField(editText, str, true);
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
                .setAdapter(new ThemedListAdapter(this, this, strArr3, 1), new ActionDialogListener2(this, strArr, sharedPreferences, 1))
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
                    ? (String) messageAccounts.get(mailMessage) : accountEmail);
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
            Toast.makeText(this, R.string.search_server_no_account, 1).show();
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
}
