package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class MailSyncTask implements Runnable
{
    public final MainActivity activity;
    public final String account;
    public final String folder;
    public final AtomicBoolean cancelled;
    public final String label;
    public final String tag;
    public final ArrayList messages;
    public final AtomicBoolean pending;
    public final AtomicInteger remaining;
    public final String key;
    public final boolean refresh;

    public MailSyncTask(
            MainActivity activity,
            String account,
            String folder,
            AtomicBoolean cancelled,
            String label,
            String tag,
            ArrayList messages,
            AtomicBoolean pending,
            AtomicInteger remaining,
            String key,
            boolean refresh)
    {
        this.activity = activity;
        this.account = account;
        this.folder = folder;
        this.cancelled = cancelled;
        this.label = label;
        this.tag = tag;
        this.messages = messages;
        this.pending = pending;
        this.remaining = remaining;
        this.key = key;
        this.refresh = refresh;
    }

    @Override
    public final void run()
    {
        ConcurrentHashMap labels = activity.folderLabels;
        ConcurrentHashMap counts = activity.attachmentCache;

        try
        {
            try
            {
                String[] credentials = activity.accountManager.getAccount(account);
                if (credentials == null)
                {
                    throw new IOException("Account non disponibile");
                }
                MailCache cache = activity.accountManager;
                boolean isAllOrUnread = "ALL".equals(folder) || "UNREAD".equals(folder);
                ArrayList list = MailSender.fetchMessages(credentials[0], credentials[1], folder, cache, isAllOrUnread, true);
                if (MainActivity.isFlagSet(cancelled))
                {
                    return;
                }
                String lowerKey = account.toLowerCase(Locale.ROOT);
                counts.remove(lowerKey);
                labels.remove(lowerKey);
                activity.cacheMessages(credentials[0], label, list);
                activity.enqueueMailboxLoad(credentials[0]);
                activity.runOnUiThread(new MessagesLoadedTask(activity, cancelled, tag, messages, account, list, credentials));
            } catch (Exception ex)
            {
                if (MainActivity.isFlagSet(cancelled))
                {
                    return;
                }
                running(true);
                // conta gli errori dell'account; dal secondo l'account viene segnato
                String lowerKey = account.toLowerCase(Locale.ROOT);
                int count = (Integer) counts.merge(lowerKey, 1, new SumFunction());

                if (count >= 2)
                {
                    labels.put(lowerKey, account);
                }

                activity.runOnUiThread(new RefreshTask(activity, count, tag, messages, 0));
            }
        } finally
        {
            // l'ultimo task concluso aggiorna l'elenco
            if (remaining.decrementAndGet() == 0)
            {
                activity.runOnUiThread(new MessageRefreshTask(activity, tag, messages, 0));
                pending.get();
                activity.removeCacheEntry(key, refresh);
            }

        }
    }

    private void running(boolean value)
    {
        pending.set(value);
    }
}
