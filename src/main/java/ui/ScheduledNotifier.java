package ui;

import app.ui.AttachmentWriter;
import app.ui.MailMessage;

public abstract class ScheduledNotifier {
    // Not queued for local body archiving: local copies (no server uid/folder) and messages whose body is already stored.
    public static boolean isExcluded(MailMessage message) {
        return message.uid <= 0L || message.folder == null || message.folder.isEmpty() || AttachmentWriter.isBodyLoaded(message);
    }
}
