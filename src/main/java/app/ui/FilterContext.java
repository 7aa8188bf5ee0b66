package app.ui;

// A message of one account, as kept for its new-mail notification (mail_notification_items).
public final class FilterContext {
    public final String account;
    public final MailMessage message;

    public FilterContext(String account, MailMessage message) {
        this.account = account;
        this.message = message;
    }
}
