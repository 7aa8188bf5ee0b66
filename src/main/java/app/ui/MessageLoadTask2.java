package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Runnable shared by several callbacks; the constructor used selects the kind (this version of MainActivityTask2).
public final class MessageLoadTask2 implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    // kind 0 (background): store the lists after a read-state change (MainActivity.loadMessages)
    public MessageLoadTask2(MailStore store, String account, String folder, ArrayList messages, ArrayList threadMessages, String contact) {
        this.kind = 0;
        this.owner = store;
        this.first = account;
        this.second = folder;
        this.third = messages;
        this.fourth = threadMessages;
        this.fifth = contact;
    }

    // kind 1 (UI): a scheduled move/delete has run (ScheduledDeleteTask)
    public MessageLoadTask2(MainActivity activity, CancelHandle task, Map confirmed, Set failedAccounts, Exception failure, Set queuedAccounts) {
        this.kind = 1;
        this.owner = activity;
        this.first = task;
        this.second = confirmed;
        this.third = failedAccounts;
        this.fourth = failure;
        this.fifth = queuedAccounts;
    }

    // kind 2 (UI): an inline image preview has been loaded (ImageLoadTask)
    public MessageLoadTask2(MainActivity activity, Bitmap bitmap, String key, FrameLayout container, ImageView imageView, IconView icon) {
        this.kind = 2;
        this.owner = activity;
        this.first = bitmap;
        this.second = key;
        this.third = container;
        this.fourth = imageView;
        this.fifth = icon;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MailStore store = (MailStore) this.owner;
                String account = (String) this.first;
                String folder = (String) this.second;
                ArrayList threadMessages = (ArrayList) this.fourth;
                String contact = (String) this.fifth;
                store.cacheMessages(account, folder, (ArrayList) this.third);
                if (threadMessages != null && !contact.isEmpty()) {
                    store.putCachedList(account, "thread", MailAppUtils.cacheKey(contact, folder), threadMessages);
                }
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.owner;
                CancelHandle task = (CancelHandle) this.first;
                Map confirmed = (Map) this.second;
                Set failedAccounts = (Set) this.third;
                Exception failure = (Exception) this.fourth;
                Set queuedAccounts = (Set) this.fifth;
                activity.releaseMessageKeys(task);
                // cached listings of the accounts whose messages have moved
                for (Object account : confirmed.keySet()) {
                    String prefix = ((String) account).toLowerCase(java.util.Locale.ROOT) + "\n";
                    Iterator keys = activity.messageCache.keySet().iterator();
                    while (keys.hasNext()) {
                        if (((String) keys.next()).startsWith(prefix)) {
                            keys.remove();
                        }
                    }
                    activity.messagesByFolder.keySet().removeIf(key -> ((String) key).startsWith(prefix));
                }
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) task.messagesByAccount).entrySet()) {
                    String account = (String) entry.getKey();
                    List moved = (List) confirmed.get(account);
                    if (moved == null) {
                        // neither done nor queued for a retry: the messages come back
                        if (failedAccounts.contains(account)) {
                            activity.updateMessageMap(new CancelHandle(0L, Collections.singletonMap(account, (List) entry.getValue()),
                                    Collections.singletonMap(account, task.accounts.get(account)), task.action));
                        }
                        continue;
                    }
                    for (Object message : moved) {
                        activity.activeKeys.remove(MainActivity.buildCacheKey(account, (MailMessage) message));
                    }
                }
                activity.removeMessages(new LinkedHashMap(confirmed));
                if (failure != null && !queuedAccounts.isEmpty()) {
                    Toast.makeText(activity, R.string.gmail_error_all_delete, Toast.LENGTH_LONG).show();
                } else if (failure != null) {
                    Toast.makeText(activity, activity.getString(R.string.gmail_error_delete) + ": " + failure.getMessage(), Toast.LENGTH_LONG).show();
                }
                return;
            }
            default: {
                Bitmap bitmap = (Bitmap) this.first;
                FrameLayout container = (FrameLayout) this.third;
                // only while the row still shows this attachment
                if (bitmap != null && this.second.equals(container.getTag())) {
                    ((ImageView) this.fourth).setImageBitmap(bitmap);
                    ((IconView) this.fifth).setVisibility(View.GONE);
                }
            }
        }
    }
}
