package app.ui;

import java.util.ArrayList;

// One message header (plus the cached body): the model behind every list, thread and notification.
public final class MailMessage {
    // display name and address of the other party (the sender, or the first recipient of own mail)
    public String from;
    public String address;
    public String subject;
    // milliseconds since 1970 as "%013d", so that the strings sort like the numbers
    public String date;
    // IMAP folder full name and the box it was listed under (INBOX, SENT, SPAM, TRASH, ...)
    public String folder;
    public String sourceBox;
    public long uid;
    public long uidValidity;
    public String messageId;
    public String account;
    public boolean outgoing;
    public boolean unread;
    public boolean flagged;
    public boolean newArrival;
    public boolean notify;
    public boolean hasAttachments;
    public String preview;
    public String body;
    public String html;
    public boolean htmlRefreshRequired;
    public ArrayList<MailItem> attachments = new ArrayList<>();
}
