/*
 * Immutable pairing of a mail message with an associated text string.
 */
package app.ui;

public final class MailNotificationInfo {
    public final MailMessage message;
    public final String text;

    public MailNotificationInfo(MailMessage mailMessage, String str) {
        this.text = str;
        this.message = mailMessage;
    }
}
