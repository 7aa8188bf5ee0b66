/*
 * Downloads one message as a background Callable. It writes the message into a byte buffer and
 * wraps those bytes, with the sender, in a LibraryData entry. The entry goes into the activity's
 * memory cache under the given key and is also returned. The download runs only while it holds a
 * permit from the activity's shared semaphore, so at most as many loads run at once as there are
 * permits.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import javax.mail.MessagingException;

public final class MessageContentLoader implements Callable {
    public final MessageWebViewClient cache;
    public final String accountName;
    public final String folderName;
    public final String uidText;
    public final MailMessage reference;
    public final String cacheKey;

    public MessageContentLoader(MessageWebViewClient messageCache, String accountName, String folderName, String uidText, MailMessage reference, String cacheKey) {
        this.cache = messageCache;
        this.accountName = accountName;
        this.folderName = folderName;
        this.uidText = uidText;
        this.reference = reference;
        this.cacheKey = cacheKey;
    }

    @Override
    public final Object call() throws IOException, InterruptedException, MessagingException {
        MessageWebViewClient cache = this.cache;
        String accountName = this.accountName;
        String folderName = this.folderName;
        String uid = this.uidText;
        MailMessage reference = this.reference;
        String cacheKey = this.cacheKey;
        MainActivity activity = cache.activity;
        Semaphore downloadPermits = activity.downloadPermits2;
        // acquire blocks until a permit is free. If it is interrupted it throws before the try, so
        // no permit is held and none is released.
        downloadPermits.acquire();
        try {
            MailItem item = new MailItem();
            // The subject field carries the account name into writeMessage, which fills item.from;
            // the entry then uses item.from as its second value.
            item.subject = accountName;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            AttachmentWriter.writeMessage(folderName, uid, reference, item, output);
            LibraryData entry = new LibraryData(output.toByteArray(), item.from);
            // Caching happens before the return, so later lookups with the same key can reuse the
            // entry. If writeMessage throws, nothing is cached, but the finally block still frees
            // the permit.
            activity.memoryCache.put(cacheKey, entry);
            return entry;
        } finally {
            downloadPermits.release();
        }
    }
}
