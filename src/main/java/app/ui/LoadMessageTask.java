/*
 * Callable that builds the inline content for one content id and stores it in the activity's image
 * cache. A permit from the shared connectionPermits semaphore limits how many of these run at
 * once. MailSender.writeMessage writes into an in-memory buffer, and the content type is then read
 * back from the AccountInfo it was given. The bytes and type are cached under cacheKey and also
 * returned.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import javax.mail.MessagingException;

public final class LoadMessageTask implements Callable {
    public final InlineImageWebClient client;
    public final String contentId;
    public final String account;
    public final String folder;
    public final MailMessage message;
    public final String cacheKey;

    public LoadMessageTask(InlineImageWebClient inlineImageWebClient, String contentId, String account, String folder, MailMessage mailMessage, String cacheKey) {
        this.client = inlineImageWebClient;
        this.contentId = contentId;
        this.account = account;
        this.folder = folder;
        this.message = mailMessage;
        this.cacheKey = cacheKey;
    }

    @Override
    public final Object call() throws IOException, InterruptedException, MessagingException {
        String contentId = this.contentId;
        String account = this.account;
        String folder = this.folder;
        MailMessage mailMessage = this.message;
        String cacheKey = this.cacheKey;
        MainActivity mainActivity = this.client.activity;
        Semaphore semaphore = mainActivity.connectionPermits;
        // acquire blocks until a permit is free and can throw InterruptedException. It sits
        // outside the try, so a failed acquire never releases a permit it did not take, while the
        // finally returns the permit even if writing throws.
        semaphore.acquire();
        try {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.contentId = contentId;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            MailSender.writeMessage(account, folder, mailMessage, accountInfo, byteArrayOutputStream);
            CacheEntry cacheEntry = new CacheEntry(byteArrayOutputStream.toByteArray(), accountInfo.contentType);
            mainActivity.imageCache.put(cacheKey, cacheEntry);
            return cacheEntry;
        } finally {
            semaphore.release();
        }
    }
}
