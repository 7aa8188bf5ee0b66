/*
 * Predicate over string keys that tests each key against one mail message. Mode 1 compares the key
 * with the message address, ignoring case. Every other mode checks that the key ends with
 * "|address|subject|date".
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.function.Predicate;

public final class MessageMatcher implements Predicate {
    public final int mode;
    public final MailMessage summary;

    public MessageMatcher(MailMessage message, int mode) {
        this.mode = mode;
        this.summary = message;
    }

    @Override
    public final boolean test(Object obj) {
        int mode = this.mode;
        MailMessage message = this.summary;
        String key = (String) obj;
        switch (mode) {
            case 1:
            return key.equalsIgnoreCase(message.address);
            default:
            return key.endsWith("|" + message.address + "|" + message.subject + "|" + message.date);
        }
    }
}
