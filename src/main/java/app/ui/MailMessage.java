package app.ui;

public final class MailMessage {
}
