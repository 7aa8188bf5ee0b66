package app.ui;

/**
 * Message header fields and, separately, one attachment part's details.
 */
public final class MailItem {
    public String from;
    public String subject;
    public long timestamp;
    public String to;
    public String uid;
    // attachment part: file name, MIME type, MIME path in the message ("0.1"), size in bytes, Content-ID
    public String fileName;
    public String mimeType;
    public String partId;
    public long size;
    public String contentId;
}
