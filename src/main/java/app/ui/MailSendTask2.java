/*
 * One class that plays several callback roles, each chosen by the kind code given at construction.
 * As a failure listener it hands the exception to a consumer, and as a success listener it runs a
 * task. As a throwing runnable it either sends a MIME message or performs a one-click unsubscribe
 * HTTP POST. The payload's type must match kind for the method being called, or the cast fails
 * with ClassCastException.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

import javax.mail.SendFailedException;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import app.ui.BackgroundTask;

public final class MailSendTask2 implements SendAction, L0.d_2, L0.e_2, ThrowingRunnable {
    /**
     * Each method reads kind with its own codes: 1 and 3 in b, 2 and 5 in i, and 0 in run. Any
     * other value falls to that method's default branch.
     */
    public final int kind;
    public final Object payload;

    public MailSendTask2(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void b(Exception e) {
        // Kinds 1 and 3 pick their own consumers, and every other kind, 0 included, treats payload
        // as a TranslationCallback.
        switch (kind) {
            case 1:
                ((TranslatorResultConsumer) payload).accept(e);
                break;
            case 3:
                ((TaskResultConsumer) payload).accept(e);
                break;
            default:
                ((TranslationCallback) payload).accept(e);
                break;
        }
    }

    @Override
    public void i(Object result) {
        Object payload = this.payload;
        int kind = this.kind;
        // The success value is cast to Void, so the only result this accepts is null, and it is
        // not used further.
        Void value = (Void) result;
        ExecutorService backgroundExecutor3 = MainActivity.backgroundExecutor3;
        switch (kind) {
            case 2:
                ((ResultTask) payload).run();
                break;
            case 5:
                ((BackgroundTask) payload).run();
                break;
            default:
                ((MailLoadRunnable) payload).run();
                break;
        }
    }

    @Override
    public void run() throws IOException, SendFailedException {
        Object payload = this.payload;
        switch (kind) {
            case 0:
                // Kind 0 expects payload to be a MimeMessage, and Transport.send blocks until the
                // message is handed to the transport or an exception is thrown.
                Transport.send((MimeMessage) payload);
                break;
            default:
                ExecutorService backgroundExecutor3 = MainActivity.backgroundExecutor3;
                {
                    // Every other kind treats payload as the unsubscribe URL string.
                    HttpURLConnection connection = (HttpURLConnection) new URL((String) payload).openConnection();
                    try {
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(15000);
                        // Redirects are not followed, so a 3xx answer reaches the status check
                        // below and is reported as a failure.
                        connection.setInstanceFollowRedirects(false);
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        // The body is the fixed form field that one-click unsubscribe expects,
                        // encoded as ASCII.
                        byte[] payloadX = "List-Unsubscribe=One-Click".getBytes(StandardCharsets.US_ASCII);
                        OutputStream os = connection.getOutputStream();
                        try {
                            os.write(payloadX);
                        } catch (Throwable t) {
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (Throwable s) {
                                    t.addSuppressed(s);
                                }
                            }
                            throw t;
                        }
                        os.close();
                        // One-Click is successful only for HTTP 2xx.
                        if (connection.getResponseCode() < 200 || connection.getResponseCode() >= 300) {
                            // For example 204 passes, while 302 or 404 throws an IOException whose
                            // message carries the status code.
                            throw new IOException("Risposta HTTP " + connection.getResponseCode());
                        }
                    } finally {
                        // disconnect runs both on success and on every exception, so the
                        // connection is released on every path.
                        connection.disconnect();
                    }
                }
                break;
        }
    }
}
