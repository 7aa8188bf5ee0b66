/*
 * Runs one of two jobs, chosen by which constructor built the task. The constructor taking views
 * sets mode 1, which rebuilds a sticker picker grid. It loads the stored sticker library, filters
 * and sorts it by the selected tab and a search query, then adds one card per sticker and a
 * trailing add tile; because it touches views, it must run on the UI thread. The constructor
 * taking strings sets mode 0, which collects a mail thread from caches or the account manager and
 * merges in already loaded messages. It then builds a size-limited prompt, requests a summary
 * through the CancelToken and posts the result or the error back to the UI thread.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import tasks.ErrorReporter;
import tasks.SpeechWorker;

public final class ThreadSummaryTask implements Runnable {
    public final MainActivity activity;
    /**
     * Each field below holds a different value per mode: this one is the scroll view in mode 1 and
     * the body cache key in mode 0. Read the fields only through the casts used by the matching
     * branch of run.
     */
    public final Object scrollView;
    public final Object threadId;
    public final Object accountName;
    public final Serializable addresses;
    public final Serializable tabs;
    public final Serializable tabViews;
    public final Object subject;
    public final Serializable enabledFlags;
    public final Serializable clickHandlers;
    public final KeyEvent.Callback statusView;
    public final Object dialogs;
    public final Object cancelFlag;
    public final Object callback;
    /**
     * 0 selects summarizeThread and 1 selects the picker rebuild; only the constructors set it.
     */
    public final int mode;

    /**
     * Builds a mode 1 task. The arrays act as shared holders that run reads afresh each time:
     * selectedTab[0] is the active tab key and editing[0] the edit flag. tabKeys and tabButtons
     * need at least three entries, because run indexes 0 through 2.
     */
    public ThreadSummaryTask(
            MainActivity activity,
            ScrollView scrollView,
            GridLayout grid,
            EditText searchInput,
            String[] tabKeys,
            String[] selectedTab,
            TextView[] tabButtons,
            TextView editToggle,
            boolean[] editing,
            Runnable[] refresh,
            AlertDialog[] dialogHolder,
            ComposeField field,
            Runnable onDone,
            TextView addTarget
    ) {
        this.mode = 1;
        this.activity = activity;
        this.scrollView = scrollView;
        this.threadId = grid;
        this.accountName = searchInput;
        this.addresses = tabKeys;
        this.tabs = selectedTab;
        this.tabViews = tabButtons;
        this.subject = editToggle;
        this.enabledFlags = editing;
        this.clickHandlers = refresh;
        this.dialogs = dialogHolder;
        this.cancelFlag = field;
        this.callback = onDone;
        this.statusView = addTarget;
    }

    /**
     * Builds a mode 0 task. loaded holds messages already on screen, and these win over fetched
     * copies with the same account, uid and folder. cancelled is polled between the slow steps.
     */
    public ThreadSummaryTask(
            MainActivity activity,
            String cacheKey,
            String folder,
            String account,
            String body,
            String threadTitle,
            String email,
            ArrayList loaded,
            AtomicBoolean cancelled,
            String language,
            CancelToken requestRegistry,
            String provider,
            String apiKey,
            ProgressDialog stopView
    ) {
        this.mode = 0;
        this.activity = activity;
        this.scrollView = cacheKey;
        this.threadId = folder;
        this.accountName = account;
        this.addresses = body;
        this.tabs = threadTitle;
        this.tabViews = email;
        this.dialogs = loaded;
        this.cancelFlag = cancelled;
        this.subject = language;
        this.callback = requestRegistry;
        this.enabledFlags = provider;
        this.clickHandlers = apiKey;
        this.statusView = stopView;
    }

    @Override
    public final void run() {
        // Any mode other than 0 falls through to the picker rebuild below.
        switch (this.mode) {
            case 0:
                summarizeThread();
                return;
            default:
        }
        ExecutorService executor = MainActivity.backgroundExecutor3;
        MainActivity activity = this.activity;
        activity.getClass();
        // The scroll offset is read before the grid is cleared, so the position can be restored at
        // the end.
        ScrollView scrollView = (ScrollView)this.scrollView;
        int scroll = scrollView.getScrollY();
        GridLayout picker = (GridLayout)this.threadId;
        picker.removeAllViews();
        SharedPreferences prefs = activity.getSharedPreferences("appearance", 0);
        JSONArray stickers = MailUtil.loadStickerLibrary(prefs);
        ArrayList<JSONObject> items = new ArrayList();
        // Copies the JSON array into a list so it can be sorted with a Comparator.
        for (int index = 0; index < stickers.length(); ++index) {
            items.add(stickers.optJSONObject(index));
        }
        // Sorts by StickerSortKey(0), and StickerSortKey(1) only breaks ties.
        items.sort(Comparator.comparing(new StickerSortKey(0)).thenComparing(new StickerSortKey(1)));
        // Lower-casing with Locale.ROOT makes matching ignore case whatever the device locale. An
        // empty query matches every name, since contains("") is true.
        String searchQuery = ((EditText)this.accountName).getText().toString().trim().toLowerCase(Locale.ROOT);
        {
            int e = 0;
            // Highlights the one tab whose key equals the selected key: white text on the accent
            // colour, while the others get muted text on a zero colour.
            while (e < 3) {
                String tabType = ((String[]) this.tabs)[0];
                String currentTabType = ((String[])this.addresses)[e];
                boolean isActive = currentTabType.equals(tabType);
                ((TextView[])this.tabViews)[e].setTextColor(isActive ? Color.WHITE : activity.mutedTextColor);
                int bgColor = isActive ? activity.accentColor : 0;
                ((TextView[])this.tabViews)[e].setBackground(activity.createRoundedBackground(bgColor, 18));
                ++e;
            }
        }

        // The edit toggle shows the accent colour while editing is on.
        int label_color = ((boolean[])this.enabledFlags)[0] ? activity.accentColor : activity.textColor;
        ((TextView)this.subject).setTextColor(label_color);

        ArrayList<JSONObject> filtered = new ArrayList<>();
        for (JSONObject item : items) {
            // Filter by tab type
            if ("favorites".equals(((String[]) this.tabs)[0]) && !item.optBoolean("favorite", false)) {
                continue;
            }
            if ("recent".equals(((String[]) this.tabs)[0]) && item.optLong("used", 0L) <= 0L) {
                continue;
            }
            // Filter by search query
            if (item.optString("name").toLowerCase(Locale.ROOT).contains(searchQuery)) {
                filtered.add(item);
            }
        }

        // Only the recent tab is re-sorted, with SortComparator(13); the other tabs keep the order
        // from the two sort keys.
        if ("recent".equals(((String[]) this.tabs)[0])) {
            filtered.sort(new SortComparator(13));
        }

        // Uses one column per 82dp of screen width, clamped to 3..5. For example, 360dp gives 4,
        // 600dp gives 7 which becomes 5, and 200dp gives 2 which becomes 3.
        int col_count = Math.max(3, Math.min(5, activity.getResources().getConfiguration().screenWidthDp / 82));
        picker.setColumnCount(col_count);

        if (filtered.isEmpty()) {
            // Chooses the empty-state text: one string when the library has no stickers at all,
            // another when a search query filtered everything out, and a third when the tab filter
            // alone left nothing.
            int emptyMsgRes = (!items.isEmpty() ? (!searchQuery.isEmpty() ? 2131624411 : 2131624416) : 2131624404);
            String emptyMsg = activity.getString(emptyMsgRes);
            TextView emptyView = activity.createTextView(13, emptyMsg, false);
            emptyView.setTextColor(activity.mutedTextColor);
            emptyView.setPadding(activity.dpToPx(8), activity.dpToPx(18), activity.dpToPx(8), activity.dpToPx(18));
            // Places the message in row 0 spanning every column, so it is not squeezed into a
            // single cell.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
                    GridLayout.spec(0),
                    GridLayout.spec(0, col_count)
            );
            lp.width = -1;
            picker.addView(emptyView, lp);
        }

        for (JSONObject sticker : filtered) {
            String favoriteId = sticker.optString("id");
            String imagePath = sticker.optString("image");

            LinearLayout card = new LinearLayout(activity);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setGravity(Gravity.CENTER);
            card.setPadding(activity.dpToPx(3), activity.dpToPx(3), activity.dpToPx(3), activity.dpToPx(3));
            card.setBackground(activity.createRoundedBackground(activity.surfaceColor, 14));

            FrameLayout imageFrame = new FrameLayout(activity);
            ImageView imageView = new ImageView(activity);
            imageView.setContentDescription(sticker.optString("name"));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            try {
                // Decodes the image sized for 90dp. A null result leaves the ImageView empty.
                BitmapDrawable drawable = MailUtil.decodeStickerDrawable(activity.dpToPx(90), activity, imagePath);
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                }
            } catch (RuntimeException | OutOfMemoryError ignored) {
                imageView.setImageResource(android.R.drawable.ic_menu_gallery);
            }
            int imageSize = activity.dpToPx(76);
            imageFrame.addView(imageView, new FrameLayout.LayoutParams(-1, imageSize));

            // The star badge reflects the favorite flag and sits in the image's top-right corner.
            TextView favoriteBadge = activity.createTextView(16, sticker.optBoolean("favorite", false) ? "★" : "☆", true);
            favoriteBadge.setTextColor(sticker.optBoolean("favorite", false) ? activity.accentColor : activity.mutedTextColor);
            favoriteBadge.setGravity(Gravity.CENTER);
            favoriteBadge.setPadding(0, 0, 0, 0);
            favoriteBadge.setBackground(activity.createRoundedBackground(activity.surfaceColor, 15));
            int badgeSize = activity.dpToPx(24);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(badgeSize, badgeSize, Gravity.TOP | Gravity.RIGHT);
            imageFrame.addView(favoriteBadge, badgeParams);

            // The favorite listener gets the refresh holder, so it can trigger a rebuild after
            // toggling.
            favoriteBadge.setOnClickListener(new FavoriteClickListener(activity, favoriteId, sticker, ((Runnable[])this.clickHandlers)));

            int cardHeight = activity.dpToPx(78);
            card.addView(imageFrame, new LinearLayout.LayoutParams(-1, cardHeight));

            // In edit mode each card also shows its name, limited to one ellipsized line, and an
            // edit and remove button that split the row equally by weight.
            if (((boolean[])this.enabledFlags)[0]) {
                String labelText = sticker.optString("name");
                TextView label = activity.createTextView(10, labelText, true);
                label.setMaxLines(1);
                label.setEllipsize(TextUtils.TruncateAt.END);
                label.setGravity(Gravity.CENTER);
                label.setTextColor(activity.mutedTextColor);
                int labelHeight = activity.dpToPx(20);
                card.addView(label, new LinearLayout.LayoutParams(-1, labelHeight));

                LinearLayout actions = new LinearLayout(activity);
                actions.setGravity(Gravity.CENTER);
                TextView editBtn = activity.createTextView(13, "✎", true);
                editBtn.setGravity(Gravity.CENTER);
                editBtn.setPadding(0, 0, 0, 0);
                editBtn.setTextColor(activity.textColor);
                LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(0, activity.dpToPx(28), 1f);
                actions.addView(editBtn, editParams);
                // This uses the same listener class as the badge, but the argument order is
                // swapped (sticker before id).
                editBtn.setOnClickListener(new FavoriteClickListener(activity, sticker, favoriteId,(Runnable[])this.clickHandlers));

                editBtn.setContentDescription(activity.getString(2131624414));

                TextView removeBtn = activity.createTextView(17, "×", true);
                removeBtn.setGravity(Gravity.CENTER);
                removeBtn.setPadding(0, 0, 0, 0);
                removeBtn.setTextColor(-1750947);
                LinearLayout.LayoutParams removeParams = new LinearLayout.LayoutParams(0, activity.dpToPx(28), 1f);
                actions.addView(removeBtn, removeParams);
                // Remove is routed through ToolbarClickListener with action 5 and the refresh
                // holder.
                removeBtn.setOnClickListener(new ToolbarClickListener(
                        activity,
                        favoriteId,
                        (Runnable[])this.clickHandlers,
                        5
                ));
                card.addView(actions);
            }

            // Tapping a card passes the sticker id and image path, together with the dialog
            // holder, the compose field and the done callback, to SettingsClickListener.
            card.setOnClickListener(new SettingsClickListener(activity, favoriteId,((AlertDialog[])this.dialogs), (ComposeField)this.cancelFlag,imagePath, ((Runnable)this.callback)));

            GridLayout.LayoutParams cardParams = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f)
            );
            // A width of 0 with column weight 1 makes all columns share the grid width equally,
            // whatever the image sizes.
            cardParams.width = 0;
            cardParams.height = -2;
            cardParams.setMargins(activity.dpToPx(4), activity.dpToPx(4), activity.dpToPx(4), activity.dpToPx(4));
            picker.addView(card, cardParams);
        }

        // The add tile is always appended, even when the empty message is shown.
        TextView addButton = activity.createTextView(34, "＋", false);
        addButton.setTextColor(activity.outlineColor);
        addButton.setGravity(Gravity.CENTER);
        addButton.setBackground(new GradientDrawable());
        GradientDrawable addBg = activity.createRoundedBackground(0, 14);
        // Draws a dashed outline with 6dp dashes and 4dp gaps.
        addBg.setStroke(activity.dpToPx(activity.strokeWidthDp), activity.outlineColor, activity.dpToPx(6), activity.dpToPx(4));
        addButton.setBackground(addBg);
        GridLayout.LayoutParams addParams = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED),
                GridLayout.spec(GridLayout.UNDEFINED, 1f)
        );
        addParams.width = 0;
        addParams.height = activity.dpToPx(100);
        addParams.setMargins(activity.dpToPx(4), activity.dpToPx(4), activity.dpToPx(4), activity.dpToPx(4));
        picker.addView(addButton, addParams);
        // The add tile's listener targets the view passed as addTarget in the constructor.
        addButton.setOnClickListener(new ComposeClickListener((TextView)this.statusView, 2));
        // Restoring the scroll through post queues it behind the current UI work, so it applies
        // after the rebuilt grid is added.
        scrollView.post(new DeferredScrollTask(scrollView, scroll, 1));
    }

    /**
     * Runs off the UI thread. Every outcome is reported through runOnUiThread: the summary on
     * success, the exception on failure, and an extra cancel report from the finally block
     * whenever the flag is set.
     */
    private void summarizeThread() {
        try {
            String cacheKey = (String) this.scrollView;
            String email = (String) this.tabViews;
            ArrayList<MailMessage> loaded = (ArrayList<MailMessage>) this.dialogs;
            AtomicBoolean cancelled = (AtomicBoolean) this.cancelFlag;
            String language = (String) this.subject;
            CancelToken requestRegistry = (CancelToken) this.callback;
            String provider = (String) this.enabledFlags;
            ProgressDialog stopView = (ProgressDialog) this.statusView;
            String apiKey = (String) this.clickHandlers;
            ExecutorService executor = MainActivity.backgroundExecutor3;
            MainActivity activity = this.activity;
            try {
                List<MailMessage> bodyCached = (List<MailMessage>) activity.bodyCache.get(cacheKey);
                String folder = (String) this.threadId;
                String account = (String) this.accountName;
                List<MailMessage> messages = bodyCached;
                // Looks the thread up first in the activity's body cache, then in the stored
                // message list. Only when both miss does it fetch the thread and store the result
                // for next time.
                if (messages == null) {
                    messages = activity.accountManager.loadMessageList(folder, "thread", account);
                }
                String body = (String) this.addresses;
                String threadTitle = (String) this.tabs;
                if (messages == null) {
                    messages = MailOps.fetchThread(folder, body, threadTitle, email, activity.accountManager, new ErrorHandler());
                    activity.accountManager.storeMessageList(folder, "thread", account, messages);
                }

                // Deduplicates by account, uid and folder. For example, "work:42:INBOX" fetched
                // and the same key in loaded collapse to one entry.
                Map<String, MailMessage> merged = new LinkedHashMap<>();
                for (MailMessage message : messages) {
                    merged.put(message.account + ":" + message.uid + ":" + message.folder, message);
                }
                Map<String, MailMessage> loadedMap = new LinkedHashMap<>();
                for (MailMessage message : loaded) {
                    loadedMap.put(message.account + ":" + message.uid + ":" + message.folder, message);
                }
                // putAll lets the loaded copy replace a fetched one with the same key; later
                // duplicates inside either list also overwrite earlier ones.
                merged.putAll(loadedMap);
                ArrayList<MailMessage> conversation = new ArrayList<>(merged.values());
                conversation.sort(new SortComparator(8));
                // Keeps at most the last 40 messages in the SortComparator(8) order. For example,
                // 55 merged messages keep indices 15 to 54, and the copy detaches the result from
                // the view.
                List<MailMessage> subList = conversation.subList(Math.max(0, conversation.size() - 40), conversation.size());
                List<MailMessage> selected = new ArrayList<>(subList);
                ArrayList<MailMessage> needsBody = new ArrayList<>();
                for (MailMessage message : selected) {
                    // Only messages that MailOps.isExcluded rejects are skipped when fetching
                    // missing bodies.
                    if (!MailOps.isExcluded(message)) {
                        needsBody.add(message);
                    }
                }
                // A failed body fetch is ignored on purpose; those messages then get the
                // placeholder text below.
                if (!needsBody.isEmpty() && !cancelled.get()) {
                    try {
                        MailOps.fetchMissingBodies(folder, body, needsBody, activity.accountManager, new AiSettings(3), false, new FlagSupplier(cancelled, 0));
                    } catch (Exception ignored) {
                        // Messages without a body fall back to a placeholder below
                    }
                }
                // Returns early once cancelled; the finally block still posts the cancel report.
                if (cancelled.get()) {
                    return;
                }
                StringBuilder prompt = new StringBuilder("Conversation with ").append(threadTitle).append(".\n");
                ArrayList<String> sections = new ArrayList<>();
                // size starts at the header length, so the 50000-character budget covers the whole
                // prompt.
                int size = prompt.length();
                // Walks from the end of selected backwards, so when the budget runs out, the
                // messages near the end are the ones kept.
                for (int index = selected.size() - 1; index >= 0; --index) {
                    MailMessage message = selected.get(index);
                    String direction;
                    // Hidden messages are labelled as the user's own, tagged with the folder;
                    // others use the personal name, or the address when the name is null.
                    if (message.hidden) {
                        direction = "Me (" + folder + ")";
                    } else {
                        String sender = message.personalName != null ? message.personalName : message.address;
                        direction = sender + " <" + message.address + ">";
                    }
                    String text = (message.body != null && !message.body.trim().isEmpty()) ? message.body.trim() : "[Body unavailable]";
                    // A 3000-character body becomes its first 2400 characters plus the truncation
                    // marker.
                    if (text.length() > 2400) {
                        text = text.substring(0, 2400) + " [message text truncated]";
                    }
                    String section = "From: " + direction
                            + "\nDate: " + MainActivity.formatDate(message.date)
                            + "\nSubject: " + message.subject
                            + "\n" + text
                            + "\n\n";
                    // Stops at the first section that would exceed the budget. Smaller sections
                    // further back are not tried, so the kept messages stay contiguous.
                    if (size + section.length() > 50000) {
                        break;
                    }
                    sections.add(section);
                    size += section.length();
                }
                // This compares against the full merged count, not the 40 selected. For example,
                // 55 messages with 40 sections reports "Only the newest 40 of 55".
                if (conversation.size() - sections.size() > 0) {
                    prompt.append("Only the newest ").append(sections.size())
                            .append(" of ").append(conversation.size())
                            .append(" messages fit; say that older messages or long text are omitted.\n");
                } else {
                    prompt.append("All ").append(conversation.size()).append(" messages are included.\n");
                }
                // The sections were collected backwards, so reversing them restores list order
                // before appending.
                Collections.reverse(sections);
                for (String section : sections) {
                    prompt.append(section);
                }
                // The thrown IOException reaches the catch below and is reported like any other
                // failure.
                if (sections.isEmpty()) throw new IOException("conversation empty");
                String instruction = "Summarize this email conversation concisely in " + language + ". Explain the timeline, what each person said, agreements or decisions, open questions, promised actions, and important dates or amounts. Clearly distinguish facts from unresolved points. Do not invent details.";
                // The cache key changes when the message count, the last message's date or the
                // language changes. For example, folder INBOX, title "Plan", 5 messages and
                // language English give "inbox:thread-summary:plan:5:<date>:English".
                String key = folder.toLowerCase(Locale.ROOT) + ":thread-summary:" + threadTitle.toLowerCase(Locale.ROOT) + ":" + conversation.size() + ":" + conversation.get(conversation.size() - 1).date + ":" + language;
                LruCache limiter = activity.archiveLimiter;
                // A hit in the activity's archiveLimiter cache skips the request entirely.
                String summary = (String) limiter.get(key);
                if (summary == null) {
                    summary = requestRegistry.request(provider, apiKey, instruction, prompt.toString());
                    // A result that arrives after cancellation is neither cached nor shown.
                    if (cancelled.get()) return;
                    limiter.put(key, summary);
                }
                // Wraps the summary in a message that carries only the thread title as its
                // subject, and hands it to MessageOpenTask.
                MailMessage view = new MailMessage();
                view.subject = threadTitle;
                activity.runOnUiThread(new MessageOpenTask(activity, requestRegistry, stopView, cancelled, folder, threadTitle, view, summary));
            } catch (Exception error) {
                // Any failure, including the empty-conversation case, goes to SpeechWorker with
                // code 3 on the UI thread.
                activity.runOnUiThread(new SpeechWorker(activity, requestRegistry, stopView, cancelled, error, 3));
            }
        } finally {
            // Runs on every exit path, including the early returns. When the cancel flag is set,
            // it posts ErrorReporter with code 12 using the same token and progress dialog.
            MainActivity cleanupActivity = this.activity;
            if (((AtomicBoolean) this.cancelFlag).get()) {
                cleanupActivity.runOnUiThread(new ErrorReporter(cleanupActivity, (CancelToken) this.callback, (ProgressDialog) this.statusView, 12));
            }
        }
    }
}
