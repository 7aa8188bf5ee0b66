/*
 * Pairs a mail message with the name of the account it belongs to.
 */
package app.ui;

public final class AccountMessage {
    public final String accountName;
    public final MailMessage message;

    public AccountMessage(String account, MailMessage message) {
        this.accountName = account;
        this.message = message;
    }
}
