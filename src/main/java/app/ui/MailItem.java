package app.ui;

public final class MailItem {
    public String from;
    public String subject;
    public long timestamp;
    public String to;
    public String uid;
}
