package app.ui;

import java.util.ArrayList;

// A queued mail operation (DELETE_FOREVER or TRASH) of one account, kept until the server confirms it.
public final class MailAccount {
    public final String id;
    public final String address;
    public final String type;
    public final ArrayList<MailMessage> messages;

    public MailAccount(String id, String address, String type, ArrayList<MailMessage> messages) {
        this.id = id;
        this.address = address;
        this.type = type;
        this.messages = messages;
    }
}
