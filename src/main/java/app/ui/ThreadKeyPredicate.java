/*
 * Matches string keys against one message. Modes 0 to 2 all require the key to end with
 * "|account|folder|uid", and any other mode compares the whole key to the account, ignoring case.
 */
package app.ui;

import java.util.function.Predicate;

public final class ThreadKeyPredicate implements Predicate {

    public final MailMessage item;
    public final int mode;

    public ThreadKeyPredicate(MailMessage item, int mode) {
        this.mode = mode;
        this.item = item;
    }

    @Override
    public boolean test(Object value) {
        String v = (String) value;
        switch (mode) {
            case 0:
                // For example, with account "me", folder INBOX and uid 42 the suffix is
                // "|me|INBOX|42", so "t|me|INBOX|42" passes but "t|me|INBOX|420" does not.
                return v.endsWith("|" + item.account + "|" + item.folder
                        + "|" + item.uid);
            case 1:
                return v.endsWith("|" + item.account + "|" + item.folder
                        + "|" + item.uid);
            case 2:
                return v.endsWith("|" + item.account + "|" + item.folder
                        + "|" + item.uid);
            default:
                return v.equalsIgnoreCase(item.account);
        }
    }
}
