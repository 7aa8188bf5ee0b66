/*
 * Pairs a mail message with a folder name, both fixed at construction.
 */
package app.ui;

public final class MessageRef {
    public final MailMessage message;
    public final String folder;

    public MessageRef(MailMessage message, String folder) {
        this.folder = folder;
        this.message = message;
    }
}
