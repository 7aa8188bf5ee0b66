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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class AttachmentSaveTask implements java.lang.Runnable {
    public final MainActivity activity;
    public final AtomicLong bytesWritten;
    public final AtomicLong notificationBytes;
    public final long attachmentSize;
    public final AtomicBoolean done;
    public final String threadId;
    public final long totalBytes;
    public final String subject;
    public final String account;
    public final MailMessage message;
    public final Attachment attachment;
    public final Uri uri;
    public final Handler mainHandler;


    public AttachmentSaveTask(MainActivity activity, AtomicLong atomicLong, AtomicLong atomicLong2, long j, AtomicBoolean atomicBoolean, String str, long j2, String str2, String str3, MailMessage email, Attachment attachment, Uri uri, Handler handler) {
        this.activity = activity;
        this.bytesWritten = atomicLong;
        this.notificationBytes = atomicLong2;
        this.attachmentSize = j;
        this.done = atomicBoolean;
        this.threadId = str;
        this.totalBytes = j2;
        this.subject = str2;
        this.account = str3;
        this.message = email;
        this.attachment = attachment;
        this.uri = uri;
        this.mainHandler = handler;
    }

    @Override
    public final void run() {
        AtomicLong atomicLong = this.bytesWritten;
        AtomicLong atomicLong2 = this.notificationBytes;
        long attachmentSize = this.attachmentSize;
        AtomicBoolean atomicBoolean = this.done;
        String str = this.threadId;
        long totalBytes = this.totalBytes;
        String subject = this.subject;
        String account = this.account;
        MailMessage message = this.message;
        Attachment attachment = this.attachment;
        Uri contentUri = this.uri;
        Handler mainHandler = this.mainHandler;
        ExecutorService executorService = MainActivity.executor;
        MainActivity activity = this.activity;
        File tempFile = null;
        try {
            tempFile = File.createTempFile("gurumail-attachment-", ".part", activity.getCacheDir());
            // First download the attachment into a temporary file in the cache directory
            try (FileOutputStream fileOutput = new FileOutputStream(tempFile)) {
                try (ProgressOutputStream progressOutput = new ProgressOutputStream(activity, fileOutput, atomicLong, atomicLong2, attachmentSize, atomicBoolean, str, totalBytes, 0)) {
                    MailSender.fetchAttachment(subject, account, message, attachment, progressOutput);
                }
            }
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException("Download interrotto");
            }
            if (tempFile.length() == 0 && attachment.size != 0) {
                throw new IOException("L’allegato ricevuto è vuoto");
            }
            long sourceLength = tempFile.length();
            long notifier = sourceLength > 0 && sourceLength <= Long.MAX_VALUE / 2 ? sourceLength * 2 : 0;
            activity.showDownloadProgress(str, notifier, sourceLength);
            // Then copy the temporary file to the location chosen by the user
            try (InputStream input = new FileInputStream(tempFile)) {
                try (OutputStream output = activity.getContentResolver().openOutputStream(contentUri, "w")) {
                    try (ProgressOutputStream finalOutput = output == null ? null : new ProgressOutputStream(activity, output, atomicLong, atomicLong2, sourceLength, atomicBoolean, str, notifier, 1)) {
                        if (finalOutput != null) {
                            byte[] buffer = new byte[65536];
                            while (true) {
                                int read = input.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                if (Thread.currentThread().isInterrupted()) {
                                    throw new InterruptedIOException("Salvataggio interrotto");
                                }
                                finalOutput.write(buffer, 0, read);
                            }
                            finalOutput.flush();
                        } else {
                            throw new IOException("Impossibile scrivere il file selezionato");
                        }
                    }
                }
            }
            if (atomicBoolean.compareAndSet(false, true)) {
                mainHandler.removeCallbacksAndMessages(null);
                activity.runOnUiThread(new Screens.UiUpdate(activity, str, contentUri, attachment, 5));
            }
        } catch (Exception error) {
            if (atomicBoolean.compareAndSet(false, true)) {
                mainHandler.removeCallbacksAndMessages(null);
                activity.runOnUiThread(new reports.ErrorReporter(activity, str, error, 8));
            }
        } finally {
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }
}
