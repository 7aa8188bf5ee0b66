package app.ui;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class StringConsumer implements Consumer<String> {
    /**
     * The argument is never used; only the static field read has effect.
     */
    @Override // java.util.function.Consumer
    public void accept(String str) {
        // Only reads the shared cache, which makes sure MailSender is initialized
        ConcurrentHashMap sessionCache = AttachmentWriter.sessions;
    }
}
