/*
 * Raw Predicate whose test depends on kind and on the type of the captured object. Kind 0 matches
 * an account string against the current account email, ignoring case. Kind 1 keeps messages that
 * have no entry in messageAccounts. Kind 2 keeps messages whose cache key is in activeKeys. Any
 * other kind matches messages that share uid, uidValidity and folder with the message held by a
 * FilterContext. A captured object or item of the wrong type fails with ClassCastException.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.function.Predicate;

public final class MailFilter implements Predicate {
    public final int kind;
    public final Object captured;

    public MailFilter(Object captured, int kind) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final boolean test(Object item) {
        switch (kind) {
            case 0:
                MainActivity activity = (MainActivity) captured;
                String account = (String) item;
                return account.equalsIgnoreCase(activity.accountEmail);
            case 1:
                MainActivity activity2 = (MainActivity) captured;
                MailMessage message = (MailMessage) item;
                return !activity2.messageAccounts.containsKey(message);
            case 2:
                MainActivity activity3 = (MainActivity) captured;
                MailMessage message2 = (MailMessage) item;
                // In multi-account mode the owner comes from messageAccounts and can be null for
                // an unmapped message, which yields false. Otherwise the current account is used.
                String owner = activity3.multiAccountMode ? activity3.messageAccounts.get(message2) : activity3.accountEmail;
                return owner != null && activity3.activeKeys.contains(MainActivity.buildCacheKey(owner, message2));
            default:
                FilterContext context = (FilterContext) captured;
                MailMessage message3 = (MailMessage) item;
                // A same-uid message from another folder, or with a different uidValidity, does
                // not match.
                return message3.uid == context.message.uid && message3.uidValidity == context.message.uidValidity && message3.folder.equals(context.message.folder);
        }
    }

}
