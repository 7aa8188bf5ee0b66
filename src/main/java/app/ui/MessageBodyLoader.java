package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.function.BooleanSupplier;

// Loads the bodies of the conversation's visible messages (the first painted ones first) and fills their views.
public final class MessageBodyLoader implements Runnable, BooleanSupplier {
    public final MainActivity activity;
    public final String filterKey;
    public final long sequence;
    public final String account;
    public final String password;
    public final ArrayList firstMessages;
    public final IdentityHashMap contentViews;
    public final int generation;
    public final IdentityHashMap attachmentViews;
    public final IdentityHashMap htmlViews;
    public final IdentityHashMap buttonViews;
    public final SearchErrorTask onLoaded;
    public final ArrayList visibleMessages;

    public MessageBodyLoader(MainActivity activity, String filterKey, long sequence, String account, String password, ArrayList firstMessages,
            IdentityHashMap contentViews, int generation, IdentityHashMap attachmentViews, IdentityHashMap htmlViews, IdentityHashMap buttonViews,
            SearchErrorTask onLoaded, ArrayList visibleMessages) {
        this.activity = activity;
        this.filterKey = filterKey;
        this.sequence = sequence;
        this.account = account;
        this.password = password;
        this.firstMessages = firstMessages;
        this.contentViews = contentViews;
        this.generation = generation;
        this.attachmentViews = attachmentViews;
        this.htmlViews = htmlViews;
        this.buttonViews = buttonViews;
        this.onLoaded = onLoaded;
        this.visibleMessages = visibleMessages;
    }

    // The conversation on screen is still the one these views belong to.
    @Override
    public final boolean getAsBoolean() {
        return activity.loadGeneration == generation && filterKey.equals(activity.currentStatusText) && !activity.isFinishing();
    }

    @Override
    public final void run() {
        ViewUpdateCallback callback = new ViewUpdateCallback(activity, contentViews, generation, attachmentViews, htmlViews, buttonViews);
        try {
            AttachmentWriter.fetchMessages(account, password, firstMessages, activity.accountStore, callback, false, this);
            ArrayList rest = new ArrayList(visibleMessages);
            rest.removeAll(firstMessages);
            if (getAsBoolean()) AttachmentWriter.fetchMessages(account, password, rest, activity.accountStore, callback, false, this);
        } catch (Exception e) {
            if (getAsBoolean()) activity.runOnUiThread(new ShowErrorTask(activity, generation, visibleMessages, contentViews, 1));
        }
        if (getAsBoolean()) activity.runOnUiThread(onLoaded);
    }
}
