package app.ui;

import java.util.Locale;

// Key of the thread a message belongs to inside a conversation: its subject without Re:/Fwd: prefixes ("" = no thread).
public abstract class ThreadKeys {
    public static String keyOf(MailMessage message) {
        if (message == null || message.subject == null) return "";
        return message.subject.trim().toLowerCase(Locale.ROOT).replaceFirst("^(?:(?:re|fw|fwd|r|i)\\s*:\\s*)+", "").trim();
    }
}
