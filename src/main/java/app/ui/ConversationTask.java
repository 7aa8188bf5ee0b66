/*
 * Builds either an email-conversation summary or a sticker-picker grid, chosen by which
 * constructor set mode. The fields are typed Object or Serializable and each holds a different
 * value per mode, so each run() branch casts them back; the field names fit mode 0 only. Mode 0
 * gathers the thread's messages from the activity's map, the account store's cache or a fetch,
 * merges them, loads missing bodies, builds a size-limited prompt, checks an LRU cache, then posts
 * the summary or the error to the UI thread. Mode 1 filters the stored sticker library by category
 * and search text, rebuilds the grid with per-card actions and an import tile, and restores the
 * scroll offset. Mode 1 edits views, so it has to run on the UI thread.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import androidx.emoji2.text.l_2;

import app.mail.worker.UiCallback;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConversationTask implements Runnable {
    /**
     * 0 comes from the summary constructor and 1 from the sticker constructor; run() treats any
     * value other than 0 as the sticker branch.
     */
    public final int mode;

    public final MainActivity activity;

    /**
     * Mode 0: the key looked up in activity.messagesByFolder. Mode 1: the ScrollView whose offset
     * is kept across the rebuild.
     */
    public final Object threadKey;

    /**
     * Mode 0: the account address used for cache lookups, fetching, the "Me" label and the summary
     * key. Mode 1: the GridLayout that is cleared and refilled.
     */
    public final Object accountEmail;

    /**
     * Mode 0: the id under which the "thread" list is cached in accountStore. Mode 1: the search
     * EditText.
     */
    public final Object folderId;

    /**
     * Mode 0: a string passed on to fetchThreadMessages and loadBodies. Mode 1: the three category
     * ids, matched by index to labels.
     */
    public final Serializable senders;

    /**
     * Mode 0: the contact named in the prompt, the summary key and the result's subject. Mode 1: a
     * one-element array holding the selected category.
     */
    public final Serializable contactName;

    /**
     * Mode 0: passed on to fetchThreadMessages. Mode 1: the three category TextViews.
     */
    public final Serializable labels;

    /**
     * Mode 0: the caller's messages, merged after the stored ones. Mode 1: the AlertDialog array
     * handed to each card's click listener.
     */
    public final Object messages;

    /**
     * Mode 0: the AtomicBoolean checked between steps. Mode 1: the name EditText handed to the
     * card listener.
     */
    public final Object cancelled;

    /**
     * Mode 0: the target language for the prompt and the summary key. Mode 1: the label whose
     * colour shows delete mode.
     */
    public final Object language;

    /**
     * Mode 0: the AiClient that produces the summary. Mode 1: the selectImage Runnable handed to
     * the card listener.
     */
    public final Object summarizer;

    /**
     * Mode 0: the key passed to complete(). Mode 1: the one-element delete-mode flag.
     */
    public final Serializable apiKey;

    /**
     * Mode 0: the model name passed to complete(). Mode 1: the one-element reload array handed to
     * the action listeners.
     */
    public final Serializable model;

    /**
     * Mode 0: the ProgressDialog handed to the UI callbacks. Mode 1: the TextView handed to the
     * import tile's listener.
     */
    public final KeyEvent.Callback progress;
    public ConversationTask(
            MainActivity activity,
            String threadKey,
            String accountEmail,
            String folderId,
            String senders,
            String contactName,
            String labels,
            ArrayList messages,
            AtomicBoolean cancelled,
            String language,
            AiClient summarizer,
            String apiKey,
            String model,
            ProgressDialog progress) {
        mode = 0;
        this.activity = activity;
        this.threadKey = threadKey;
        this.accountEmail = accountEmail;
        this.folderId = folderId;
        this.senders = senders;
        this.contactName = contactName;
        this.labels = labels;
        this.messages = messages;
        this.cancelled = cancelled;
        this.language = language;
        this.summarizer = summarizer;
        this.apiKey = apiKey;
        this.model = model;
        this.progress = progress;
    }


    /**
     * The one-element arrays are read when run() executes, so values changed through them by the
     * listeners show up on the next rebuild.
     */
    public ConversationTask(
            MainActivity activity,
            ScrollView scroll,
            GridLayout grid,
            EditText query,
            String[] categories,
            String[] selected,
            TextView[] categoryViews,
            TextView managed,
            boolean[] deleteMode,
            Runnable[] reload,
            AlertDialog[] dialog,
            EditText nameInput,
            Runnable selectImage,
            TextView deleteDone) {
        mode = 1;
        this.activity = activity;
        this.threadKey = scroll;
        this.accountEmail = grid;
        this.folderId = query;
        this.senders = categories;
        this.contactName = selected;
        this.labels = categoryViews;
        this.language = managed;
        this.apiKey = deleteMode;
        this.model = reload;
        this.messages = dialog;
        this.cancelled = nameInput;
        this.summarizer = selectImage;
        this.progress = deleteDone;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                String threadKey = (String) this.threadKey;
                String accountEmail = (String) this.accountEmail;
                String folderId = (String) this.folderId;
                String senders = (String) this.senders;
                String contactName = (String) this.contactName;
                String labels = (String) this.labels;
                ArrayList<MailMessage> messages = (ArrayList<MailMessage>) this.messages;
                AtomicBoolean cancelled = (AtomicBoolean) this.cancelled;
                String language = (String) this.language;
                AiClient summarizer = (AiClient) this.summarizer;
                String apiKey = (String) this.apiKey;
                String model = (String) this.model;
                ProgressDialog progress = (ProgressDialog) this.progress;
                MainActivity activityRef = activity;
                // Here imageCache2 holds summary strings under summaryKey, so a repeated request
                // with unchanged inputs skips the model call.
                LruCache cache = activityRef.imageCache2;
                try {
                    // Lookup order is the in-memory map, then the store's "thread" cache, then a
                    // network fetch; only the fetched case writes back to the store.
                    List<MailMessage> stored = (List<MailMessage>) activityRef.messagesByFolder.get(threadKey);
                    if (stored == null)
                        stored = activityRef.accountStore.getCachedList(accountEmail, "thread", folderId);
                    if (stored == null) {
                        stored =
                                AttachmentWriter.fetchThreadMessages(
                                        accountEmail,
                                        senders,
                                        contactName,
                                        labels,
                                        activityRef.accountStore,
                                        new NoopCallback());
                        // Saving the fetched list lets later runs for the same folderId stop at
                        // the store cache.
                        activityRef.accountStore.putCachedList(
                                accountEmail, "thread", folderId, stored);
                    }
                    // Merge stored and passed-in messages; the key collapses duplicates
                    LinkedHashMap<String, MailMessage> combined = new LinkedHashMap<>();
                    for (MailMessage item : stored)
                        combined.put(item.folder + ":" + item.uid + ":" + item.messageId, item);
                    // Passed-in messages go in second, so a duplicate key takes the passed-in
                    // object; LinkedHashMap keeps the slot where the key was first inserted.
                    for (MailMessage item : messages)
                        combined.put(item.folder + ":" + item.uid + ":" + item.messageId, item);
                    ArrayList<MailMessage> chronological = new ArrayList<>(combined.values());
                    // Everything below treats the tail of this list as the newest messages: the
                    // window, the backward walk and the summary key's date.
                    chronological.sort(new MailComparator(8));
                    // Keeps at most the last 40. For example, 55 merged messages keep indices 15
                    // to 54, while 12 keep all of them because max(0, -28) is 0.
                    ArrayList<MailMessage> recent =
                            new ArrayList<>(
                                    chronological.subList(
                                            Math.max(0, chronological.size() - 40),
                                            chronological.size()));
                    // Only messages in the window whose bodies hasLoadedBody reports as missing
                    // are sent to loadBodies.
                    ArrayList<MailMessage> senderDetails = new ArrayList<>();
                    for (MailMessage item : recent) {
                        if (!AttachmentWriter.hasLoadedBody(item)) senderDetails.add(item);
                    }
                    // Load failures are swallowed, so the summary still goes ahead and messages
                    // without a body show as "[Body unavailable]".
                    if (!senderDetails.isEmpty() && !cancelled.get()) {
                        try {
                            MailStore store = activityRef.accountStore;
                            UnreadSearchCommand consumer = new UnreadSearchCommand(3);
                            AttachmentWriter.loadBodies(
                                    accountEmail,
                                    senders,
                                    senderDetails,
                                    store,
                                    consumer,
                                    false,
                                    new BooleanStateSupplier(cancelled, 0));
                        } catch (Exception ignored) {
                        }
                    }
                    // On cancellation no summary is built; the finally block below still runs.
                    if (!cancelled.get()) {
                        StringBuilder context = new StringBuilder();
                        context.append("Conversation with ").append(contactName).append(".\n");
                        ArrayList<String> parts = new ArrayList<>();
                        // used starts at the header's length, so the header counts toward the
                        // 50000-character budget.
                        int used = context.length();
                        // Walk from the newest message back until the size budget is used up
                        for (int i = recent.size() - 1; i >= 0; i--) {
                            MailMessage item = recent.get(i);
                            // Outgoing mail is labelled with the account address. Other mail uses
                            // the display name, or the address when there is no name, followed by
                            // the address in angle brackets.
                            String sender =
                                    item.outgoing
                                            ? "Me (" + accountEmail + ")"
                                            : (item.from != null ? item.from : item.address)
                                                    + " <"
                                                    + item.address
                                                    + ">";
                            String body =
                                    item.body != null && !item.body.trim().isEmpty()
                                            ? item.body.trim()
                                            : "[Body unavailable]";
                            // Caps each body at 2400 characters. A 3000-character body keeps its
                            // first 2400 characters and gains the truncation marker.
                            if (body.length() > 2400)
                                body = body.substring(0, 2400) + " [message text truncated]";
                            String part =
                                    "From: "
                                            + sender
                                            + "\nDate: "
                                            + MainActivity.formatDate(item.date)
                                            + "\nSubject: "
                                            + item.subject
                                            + "\n"
                                            + body
                                            + "\n\n";
                            // The walk stops at the first part that would pass 50000, so the
                            // included parts are always an unbroken run from the end of the
                            // window. For example, used 49000 plus a 1500-character part breaks
                            // the loop even if older parts are shorter.
                            if (used + part.length() > 50000) break;
                            parts.add(part);
                            used += part.length();
                        }
                        // Compares against the full merged count rather than the 40-message
                        // window. With 55 messages and all 40 parts fitting, the header reads
                        // "Only the newest 40 of 55".
                        if (chronological.size() - parts.size() > 0) {
                            context
                                    .append("Only the newest ")
                                    .append(parts.size())
                                    .append(" of ")
                                    .append(chronological.size())
                                    .append(
                                            " messages fit; say that older messages or long text are"
                                                    + " omitted.\n");
                        } else {
                            context
                                    .append("All ")
                                    .append(chronological.size())
                                    .append(" messages are included.\n");
                        }
                        // Parts were collected from the end of the list backward; reversing them
                        // puts the prompt back in the list's sort order.
                        Collections.reverse(parts);
                        for (String part : parts) context.append(part);
                        // Thrown when the window is empty or its last message alone passes the
                        // budget. Throwing here also keeps summaryKey from reading the last
                        // element of an empty list. The catch below reports it.
                        if (parts.isEmpty()) throw new IOException("conversation empty");
                        String systemPrompt =
                                "Summarize this email conversation concisely in "
                                        + language
                                        + ". Explain the timeline, what each person said,"
                                        + " agreements or decisions, open questions, promised"
                                        + " actions, and important dates or amounts. Clearly"
                                        + " distinguish facts from unresolved points. Do not invent"
                                        + " details.";
                        // The key changes whenever the message count, the last message's date or
                        // the language changes, so a newly arrived message produces a fresh
                        // summary. Account and contact are lowercased, so case differences share
                        // one entry.
                        String summaryKey =
                                accountEmail.toLowerCase(Locale.ROOT)
                                        + ":thread-summary:"
                                        + contactName.toLowerCase(Locale.ROOT)
                                        + ":"
                                        + chronological.size()
                                        + ":"
                                        + chronological.get(chronological.size() - 1).date
                                        + ":"
                                        + language;
                        String summary = (String) cache.get(summaryKey);
                        if (summary == null) {
                            summary =
                                    summarizer.complete(
                                            apiKey,
                                            model,
                                            systemPrompt,
                                            context.toString());
                            // A cancellation during the model call drops the result without
                            // caching or posting it.
                            if (cancelled.get()) return;
                            cache.put(summaryKey, summary);
                        }
                        // The result message carries only the contact name as its subject;
                        // SendMailTask receives it together with the summary text on the UI
                        // thread.
                        MailMessage result = new MailMessage();
                        result.subject = contactName;
                        activityRef.runOnUiThread(
                                new SendMailTask(
                                        activityRef,
                                        summarizer,
                                        progress,
                                        cancelled,
                                        accountEmail,
                                        contactName,
                                        result,
                                        summary));
                    }
                } catch (Exception error) {
                    // Every failure, including the empty-conversation IOException, goes to the UI
                    // thread through UiCallback with the same dialog and flag.
                    activityRef.runOnUiThread(
                            new UiCallback(
                                    activityRef,
                                    summarizer,
                                    progress,
                                    cancelled,
                                    error,
                                    5));
                } finally {
                    // Runs after success, failure or the early return, posting one more UI task
                    // whenever the flag is set.
                    if (cancelled.get())
                        activityRef.runOnUiThread(
                                new l_2(activityRef, summarizer, progress, 10));
                }
            }
            default -> {
                ScrollView scroll = (ScrollView) this.threadKey;
                GridLayout grid = (GridLayout) this.accountEmail;
                EditText query = (EditText) this.folderId;
                String[] categories = (String[]) this.senders;
                String[] selected = (String[]) this.contactName;
                TextView[] categoryViews = (TextView[]) this.labels;
                TextView managed = (TextView) this.language;
                boolean[] deleteMode = (boolean[]) this.apiKey;
                Runnable[] reload = (Runnable[]) this.model;
                AlertDialog[] dialog = (AlertDialog[]) this.messages;
                EditText nameInput = (EditText) this.cancelled;
                Runnable selectImage = (Runnable) this.summarizer;
                TextView deleteDone = (TextView) this.progress;
                // Read before removeAllViews, because clearing the grid can reset the scroll
                // offset.
                int scrollY = scroll.getScrollY();
                grid.removeAllViews();
                MainActivity activityRef = activity;
                JSONArray stickers =
                        MailAppUtils.loadStickerLibrary(
                                activityRef.getSharedPreferences("appearance", 0));
                ArrayList<JSONObject> items = new ArrayList<>();
                for (int i = 0; i < stickers.length(); i++) items.add(stickers.optJSONObject(i));
                items.sort(
                        Comparator.comparing(new SortingKeyFunction(1))
                                .thenComparing(new SortingKeyFunction(2)));
                // An empty search matches every name, because contains("") is true.
                String search = query.getText().toString().trim().toLowerCase(Locale.ROOT);
                // Assumes exactly three categories and views; only the one equal to selected[0]
                // gets the badge background and white text.
                for (int c = 0; c < 3; c++) {
                    boolean active = categories[c].equals(selected[0]);
                    categoryViews[c].setTextColor(active ? Color.WHITE : activityRef.secondaryTextColor);
                    categoryViews[c].setBackground(activityRef.createRoundedBackground(active ? activityRef.badgeColor : Color.TRANSPARENT, 18));
                }
                managed.setTextColor(deleteMode[0] ? activityRef.badgeColor : activityRef.primaryColor);
                ArrayList<JSONObject> visible = new ArrayList<>();
                // "favorites" keeps starred stickers and "recent" keeps those with a positive
                // "used" value; any other category filters by name only.
                for (JSONObject item : items) {
                    if ("favorites".equals(selected[0]) && !item.optBoolean("favorite", false))
                        continue;
                    if ("recent".equals(selected[0]) && item.optLong("used", 0L) <= 0) continue;
                    if (item.optString("name")
                            .toLowerCase(Locale.ROOT)
                            .contains(search)) visible.add(item);
                }
                if ("recent".equals(selected[0]))
                    visible.sort(new MailComparator(15));
                // Divides the screen width by 82dp and clamps the result to 3..5 columns: 360dp
                // gives 4, 600dp gives 7 and so 5, and 200dp gives 2 and so 3.
                int columns =
                        Math.max(
                                3,
                                Math.min(
                                        5,
                                        activityRef.getResources().getConfiguration().screenWidthDp / 82));
                grid.setColumnCount(columns);
                // The message depends on the state: an empty library shows sticker_empty, a
                // non-empty search with no matches shows sticker_no_results, and otherwise the
                // current section is empty.
                if (visible.isEmpty()) {
                    TextView empty =
                            activityRef.createLabel(
                                    13,
                                    activityRef.getString(
                                            items.isEmpty()
                                                    ? R.string.sticker_empty
                                                    : !search.isEmpty()
                                                            ? R.string.sticker_no_results
                                                            : R.string.sticker_section_empty),
                                    false);
                    empty.setTextColor(activityRef.secondaryTextColor);
                    empty.setPadding(
                            activityRef.dpToPx(8),
                            activityRef.dpToPx(18),
                            activityRef.dpToPx(8),
                            activityRef.dpToPx(18));
                    // The message spans every column of the first row, and width -1 (MATCH_PARENT)
                    // fills it.
                    GridLayout.LayoutParams empty_params =
                            new GridLayout.LayoutParams(
                                    GridLayout.spec(0),
                                    GridLayout.spec(0, columns));
                    empty_params.width = -1;
                    grid.addView(empty, empty_params);
                }
                for (JSONObject item : visible) {
                    String id = item.optString("id");
                    String dataUrl = item.optString("image");
                    LinearLayout card = new LinearLayout(activityRef);
                    card.setOrientation(LinearLayout.VERTICAL);
                    card.setGravity(Gravity.CENTER);
                    card.setPadding(
                            activityRef.dpToPx(3),
                            activityRef.dpToPx(3),
                            activityRef.dpToPx(3),
                            activityRef.dpToPx(3));
                    card.setBackground(activityRef.createRoundedBackground(activityRef.highlightColor, 14));
                    FrameLayout imageFrame = new FrameLayout(activityRef);
                    ImageView preview = new ImageView(activityRef);
                    preview.setContentDescription(item.optString("name"));
                    preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // A decode failure or OutOfMemoryError shows the gallery icon instead; a null
                    // drawable leaves the preview blank.
                    try {
                        BitmapDrawable bitmap =
                                MailAppUtils.loadStickerDrawable(
                                        activityRef.dpToPx(90),
                                        activityRef,
                                        dataUrl);
                        if (bitmap != null) preview.setImageDrawable(bitmap);
                    } catch (RuntimeException | OutOfMemoryError ignored) {
                        preview.setImageResource(android.R.drawable.ic_menu_gallery);
                    }
                    imageFrame.addView(
                            preview,
                            new FrameLayout.LayoutParams(-1, activityRef.dpToPx(76)));
                    // A filled star marks favourites and an outline star the rest; tapping goes to
                    // StickerActionListener, which gets reload.
                    TextView favorite =
                            activityRef.createLabel(
                                    16,
                                    item.optBoolean("favorite", false) ? "\u2605" : "\u2606",
                                    true);
                    favorite.setTextColor(
                            item.optBoolean("favorite", false)
                                    ? activityRef.badgeColor
                                    : activityRef.secondaryTextColor);
                    favorite.setGravity(Gravity.CENTER);
                    favorite.setPadding(0, 0, 0, 0);
                    favorite.setBackground(
                            activityRef.createRoundedBackground(activityRef.highlightColor, 15));
                    imageFrame.addView(
                            favorite,
                            new FrameLayout.LayoutParams(activityRef.dpToPx(24), activityRef.dpToPx(24), Gravity.TOP | Gravity.RIGHT));
                    favorite.setOnClickListener(
                            new StickerActionListener(
                                    activityRef, id, item, reload));
                    card.addView(
                            imageFrame,
                            new LinearLayout.LayoutParams(
                                    -1, activityRef.dpToPx(78)));
                    // The name line and the rename and delete row are added only while delete mode
                    // is on, which makes those cards taller.
                    if (deleteMode[0]) {
                        TextView name =
                                activityRef.createLabel(
                                        10, item.optString("name"), true);
                        name.setMaxLines(1);
                        name.setEllipsize(TextUtils.TruncateAt.END);
                        name.setGravity(Gravity.CENTER);
                        name.setTextColor(activityRef.secondaryTextColor);
                        card.addView(
                                name,
                                new LinearLayout.LayoutParams(
                                        -1, activityRef.dpToPx(20)));
                        LinearLayout actions = new LinearLayout(activityRef);
                        actions.setGravity(Gravity.CENTER);
                        TextView rename =
                                activityRef.createLabel(13, "\u270e", true);
                        rename.setGravity(Gravity.CENTER);
                        rename.setPadding(0, 0, 0, 0);
                        rename.setTextColor(activityRef.primaryColor);
                        actions.addView(
                                rename,
                                new LinearLayout.LayoutParams(
                                        0, activityRef.dpToPx(28), 1));
                        rename.setOnClickListener(
                                new StickerActionListener(
                                        activityRef,
                                        item,
                                        id,
                                        reload,
                                        1));
                        rename.setContentDescription(
                                activityRef.getString(R.string.sticker_rename));
                        TextView delete =
                                activityRef.createLabel(17, "\u00d7", true);
                        delete.setGravity(Gravity.CENTER);
                        delete.setPadding(0, 0, 0, 0);
                        delete.setTextColor(0xFFE5485D);
                        actions.addView(
                                delete,
                                new LinearLayout.LayoutParams(
                                        0, activityRef.dpToPx(28), 1));
                        delete.setOnClickListener(
                                new ViewClickListener2(
                                        activityRef,
                                        id,
                                        reload,
                                        6));
                        card.addView(actions);
                    }
                    // Tapping the card itself goes to MailActionListener with the dialog array,
                    // the name input, the image data and selectImage.
                    card.setOnClickListener(
                            new MailActionListener(
                                    activityRef,
                                    id,
                                    dialog,
                                    nameInput,
                                    dataUrl,
                                    selectImage));
                    // A width of 0 with column weight 1 makes the cards share each row's width
                    // equally.
                    GridLayout.LayoutParams card_params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
                    card_params.width = 0;
                    card_params.height = -2;
                    card_params.setMargins(
                            activityRef.dpToPx(4),
                            activityRef.dpToPx(4),
                            activityRef.dpToPx(4),
                            activityRef.dpToPx(4));
                    grid.addView(card, card_params);
                }
                // The import tile is always added last, even when no stickers are shown.
                TextView importButton = activityRef.createLabel(34, "\uff0b", false);
                importButton.setTextColor(activityRef.iconColor);
                importButton.setGravity(Gravity.CENTER);
                importButton.setBackground(new GradientDrawable());
                GradientDrawable background = activityRef.createRoundedBackground(Color.TRANSPARENT, 14);
                // setStroke with a dash width of 6dp and a gap of 4dp gives the tile a dashed
                // border in the icon colour.
                background.setStroke(activityRef.dpToPx(activityRef.strokeWidth), activityRef.iconColor, activityRef.dpToPx(6), activityRef.dpToPx(4));
                importButton.setBackground(background);
                GridLayout.LayoutParams import_params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
                import_params.width = 0;
                import_params.height = activityRef.dpToPx(100);
                import_params.setMargins(
                        activityRef.dpToPx(4),
                        activityRef.dpToPx(4),
                        activityRef.dpToPx(4),
                        activityRef.dpToPx(4));
                grid.addView(importButton, import_params);
                importButton.setOnClickListener(new ViewClickListener(deleteDone, 2));
                // Posting defers the restore until the new children are laid out, so the saved
                // offset can be reached again.
                scroll.post(new ScrollOrLoadRunnable(scroll, scrollY, 1));
            }
        }
    }
}
