/*
 * Saves one attachment on a background thread in two stages: AttachmentWriter streams the part
 * into a temporary cache file through a ProgressOutputStream tagged 0, and the cache is then
 * copied to the destination URI through one tagged 1. Both streams share the progress counters and
 * the finished flag with other holders. Only the caller that first flips finished from false to
 * true clears the handler's pending callbacks and posts a result to the UI thread, so success or
 * failure is reported at most once. The cache file is removed in the finally block on every path.
 */
package app.ui;

import android.net.Uri;
import android.os.Handler;

import com.rallavia.gurumail.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import app.actions.ActivityRunnable;

public final class AttachmentDownloader implements Runnable {
    public final MainActivity activity;
    public final AtomicLong bytesWritten;
    public final AtomicLong bytesRead;
    public final long expectedSize;
    public final AtomicBoolean finished;
    public final String fileName;
    public final long fileSize;
    public final String messageUid;
    public final String partId;
    public final MailMessage message;
    public final MailItem attachment;
    public final Uri destinationUri;
    public final Handler handler;

    public AttachmentDownloader(MainActivity activity, AtomicLong bytesWritten, AtomicLong bytesRead, long expectedSize, AtomicBoolean finished, String fileName, long fileSize, String messageUid, String partId, MailMessage message, MailItem attachment, Uri destinationUri, Handler handler) {
        this.activity = activity;
        this.bytesWritten = bytesWritten;
        this.bytesRead = bytesRead;
        this.expectedSize = expectedSize;
        this.finished = finished;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.messageUid = messageUid;
        this.partId = partId;
        this.message = message;
        this.attachment = attachment;
        this.destinationUri = destinationUri;
        this.handler = handler;
    }

    @Override
    public final void run() {
        File cache = null;
        try {
            // Download into a cache file first, then copy it to the chosen destination.
            cache = File.createTempFile("gurumail-attachment-", ".part", activity.getCacheDir());
            // Closing both streams here ends the file before its length is read below.
            try (OutputStream fileOut = new FileOutputStream(cache);
                 OutputStream out = new ProgressOutputStream(activity, fileOut, bytesWritten, bytesRead, expectedSize, finished, fileName, fileSize, 0)) {
                AttachmentWriter.write(messageUid, partId, message, attachment, out);
            }
            // The writer can return normally after the thread was interrupted, so the cancel is
            // turned into an exception and handled by the catch block.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException("Download interrotto");
            }
            long size = cache.length();
            // An empty cache is accepted only when the attachment declares size 0.
            if (size == 0L && attachment.size > 0L) {
                throw new java.io.IOException("L’allegato ricevuto è vuoto");
            }
            // The copy is shown as the second half of the work: for a 1000-byte cache, progress is
            // set to 1000 of 2000. Sizes above Long.MAX_VALUE / 2 give a total of 0 instead of an
            // overflowing product.
            long total = size > 0L && size <= Long.MAX_VALUE / 2L ? size * 2L : 0L;
            activity.showDownloadProgress(fileName, total, size);
            // openOutputStream can return null, in which case out is null as well.
            // try-with-resources skips closing a null resource, and the check below turns this
            // into an error.
            try (InputStream input = new FileInputStream(cache);
                 OutputStream fileOut = activity.getContentResolver().openOutputStream(destinationUri, "w");
                 OutputStream out = fileOut != null
                         ? new ProgressOutputStream(activity, fileOut, bytesWritten, bytesRead, size, finished, fileName, total, 1)
                         : null) {
                if (out == null) {
                    throw new java.io.IOException("Impossibile scrivere il file selezionato");
                }
                // The interrupt flag is checked before each chunk of up to 64 KiB, so a cancel
                // stops the copy within one chunk.
                byte[] buffer = new byte[65536];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("Salvataggio interrotto");
                    }
                    out.write(buffer, 0, count);
                }
                out.flush();
            }
            // If another holder already set finished, this run reports nothing.
            if (finished.compareAndSet(false, true)) {
                handler.removeCallbacksAndMessages(null);
                activity.runOnUiThread(new ActivityRunnable(activity, fileName, destinationUri, attachment, 8));
            } else {
                cache.delete();
            }
        } catch (final Exception e) {
            if (finished.compareAndSet(false, true)) {
                handler.removeCallbacksAndMessages(null);
                activity.runOnUiThread(new androidx.emoji2.text.l_2(activity, fileName, e, 8));
            }
        } finally {
            if (cache != null) {
                cache.delete();
            }
        }
    }

}
