package com.rallavia.gurumail;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.e_2;
import androidx.activity.f_2;
import androidx.fragment.app.FragmentActivity;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mail.work.ActionRunnable;
import app.ui.UiTask;
import app.ui.MainActionRunnable;
import app.ui.BitmapCache;
import ui.MailMessage;
import app.ui.ActionClickListener;
import ui.MenuDialogClickListener;
import app.ui.ActivityAlertBuilder;
import app.ui.MailStore;
import app.ui.MailAppUtils;
import app.ui.DialogDismissClickListener;
import app.ui.MailActionClickListener;
import app.ui.DialogLinkClickListener;
import app.ui.WebViewRefreshRunnable;
import app.ui.DialogCancelListener;
import app.ui.IconView;
import ui.ActivityTaskRunnable;
import ui.MenuItemClickListener;
import app.ui.MessageListView;
import app.ui.CacheKeyFunction;

public class MainActivity extends FragmentActivity {

    private static final String PREF_DRAFT_ACTIVE = "login_draft_active";
    private static final String PREF_DRAFT_QUICK = "login_draft_quick";
    private static final String PREF_DRAFT_MANUAL = "login_draft_manual";
    private static final String PREF_DRAFT_SCREEN = "login_draft_screen";

    public boolean composeOpen;
    public boolean loadingMessages;
    public int linkColor;
    public MessageListView listView;
    public String loginScreen;
    public boolean settingsOpen;
    public EditText[] loginFields;
    public Spinner folderSpinner;
    public TextView bannerView;
    public LinearLayout actionBarLayout;
    public boolean bottomPaddingApplied;
    public MailStore accountStore;
    public boolean searchOpen;
    public int bottomInset;
    public LinearLayout toolbarLayout;
    public String selectedMessageId;
    public String lastSyncStatus;
    public CheckBox rememberCheckBox;
    public ImageButton refreshButton;
    public AlertDialog progressDialog;
    public int unreadCount;
    public ObjectAnimator refreshAnimator;
    public ProgressBar progressBar;
    public boolean refreshing;
    public TextView statusView;
    public int dialogBackgroundColor = -262657;
    public int textColor = -15260086;
    public int surfaceColor = -1050628;
    public int highlightColor = -9029393;
    public int mutedColor = -9733996;
    public final ArrayList messages = new ArrayList<>();
    public String pendingQuery = "";
    public String pendingReply = "";
    public String accountEmail = "";
    public String accountName = "";
    public String activeAccountKey = "";
    public String currentFolder = "INBOX";
    public final ArrayList folders = new ArrayList<>();
    public boolean multiAccountMode = false;
    public String multiFolder = "MULTI_INBOX";
    public String lastNotifiedId = "";
    public final Set selectedMessages = Collections.newSetFromMap(new IdentityHashMap<>());
    public boolean selectionMode = false;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final WeakHashMap messageKeys = new WeakHashMap<>();
    public final HashMap folderCounts = new HashMap<>();
    public final BitmapCache bitmapCache = new BitmapCache(393216, 3);
    public String searchQuery = "";
    public int visibleMessageLimit = 40;
    public String searchSender = "";
    public String searchSubject = "";
    public long searchFromTime = 0L;
    public long searchToTime = Long.MAX_VALUE;
    public boolean searchHasAttachments = false;
    public boolean searchUnreadOnly = false;
    public boolean searchStarredOnly = false;
    public String draftTo = "";
    public String draftSubject = "";
    public boolean draftDirty = false;
    public final e_2 backPressedCallback = new e_2(this, 19);
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    public final ArrayDeque<String> keyQueue = new ArrayDeque<>();
    public boolean isTagging = false;

    public final void showOptionsDialog(final int titleRes, final CharSequence[] labels, final Runnable[] actions, final Runnable back, final int fixedHeightDp) {
        final LinearLayout dialogRoot = f_2.g(this, LinearLayout.VERTICAL);
        dialogRoot.setPadding(dpToPx(14), dpToPx(8), dpToPx(14), dpToPx(8));
        dialogRoot.setBackground(createRoundedBackground(dialogBackgroundColor, 24));

        final AlertDialog[] optionsDialog = new AlertDialog[]{null};

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);

        TextView backButton = createActionChip(back == null ? "×" : "‹", back == null ? R.string.close : R.string.back, new ActionRunnable(optionsDialog, 9, back));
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
            row.setOnClickListener(new DialogDismissClickListener(dialogRoot, actions, optionIndex));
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
            currentFolder = "INBOX";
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
        externalToggle.setVisibility(containsUrl(message.htmlBody) ? View.VISIBLE : View.GONE);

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
            row.setOnClickListener(new MenuItemClickListener(menuDialog, sourceMenu, item, 1));
        }

        if (!moreMenu) {
            TextView more = createLabel(16, "⋯  " + getString(R.string.tool_more), false);
            more.setTextColor(textColor);
            more.setGravity(Gravity.CENTER_VERTICAL);
            more.setPadding(dpToPx(24), dpToPx(8), dpToPx(20), dpToPx(8));
            more.setMinHeight(dpToPx(52));
            list.addView(more, new LinearLayout.LayoutParams(-1, -2));
            more.setOnClickListener(new MenuItemClickListener(this, menuDialog, sourceMenu, 2));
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
        close.setOnClickListener(new MenuDialogClickListener(1, this, dialog, sourceMenu, moreMenu));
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

                new ActivityTaskRunnable(this, 18),
                220
        );
    }

    public final void addToCalendar(MailMessage message) {
        Intent calendar = new Intent(Intent.ACTION_INSERT);
        calendar.setData(CalendarContract.Events.CONTENT_URI);
        calendar.putExtra(CalendarContract.Events.TITLE, message.subject);
        calendar.putExtra(CalendarContract.Events.DESCRIPTION,
                "Dall’email di " + message.fromName + " <" + message.fromAddress + ">\n"
                        + (message.body == null ? "" : message.body.substring(0, Math.min(1500, message.body.length()))));
        try {
            startActivity(calendar);
        } catch (Exception ex) {
            Toast.makeText(this, "Nessuna app calendario disponibile", Toast.LENGTH_LONG).show();
        }
    }

    public final void resetPagingState() {
        visibleMessageLimit = 40;
        searchQuery = "";
        searchSender = "";
        searchSubject = "";
        searchFromTime = 0L;
        searchToTime = Long.MAX_VALUE;
        searchHasAttachments = false;
        searchUnreadOnly = false;
        searchStarredOnly = false;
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
        if (!bottomPaddingApplied || actionBarLayout == null || listView == null
                || !(actionBarLayout.getParent() instanceof FrameLayout)
                || !listView.isAttachedToWindow()) {
            return;
        }
        FrameLayout root = (FrameLayout) actionBarLayout.getParent();
        int[] location = {0, 0};
        int[] listLocation = {0, 0};
        root.getLocationInWindow(location);
        listView.getLocationInWindow(listLocation);
        int baseMargin = bottomInset + dpToPx(16);
        int bottomSpace = root.getHeight() - (listLocation[1] - location[1] + listView.getHeight());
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
}
