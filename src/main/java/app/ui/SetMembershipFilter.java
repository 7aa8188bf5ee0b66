/*
 * Stream predicate that tests an object against a set of strings; mode chooses the object's type
 * and the kind of test. Modes 0 and 7 take an AccountMessage. Modes 1, 5 and any other value not
 * listed take a Map.Entry from MailMessage to account name. These modes build a key with
 * MainActivity.buildCacheKey and do a hash lookup. Modes 2, 4 and 6 take a MailMessage and mode 3
 * takes a String, and they scan the set with a MessageMatcher or MessageFilter. An empty set makes
 * every mode return false.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.HashSet;
import java.util.Map;
import java.util.function.Predicate;

public final class SetMembershipFilter implements Predicate {

    public final int mode;
    public final HashSet set;

    public SetMembershipFilter(MainActivity activity, HashSet<String> set, int mode) {
        this.mode = mode;
        this.set = set;
    }

    public SetMembershipFilter(HashSet<String> set, int mode) {
        this.mode = mode;
        this.set = set;
    }

    @Override
    public boolean test(Object obj) {
        switch (mode) {
            case 0:
                AccountMessage accountMessage = (AccountMessage) obj;
                return set.contains(MainActivity.buildCacheKey(accountMessage.accountName, accountMessage.message));
            case 1:
                Map.Entry entry4 = (Map.Entry) obj;
                // The entry is read as message key to account-name value, so getValue comes first
                // in the buildCacheKey call.
                return set.contains(MainActivity.buildCacheKey((String) entry4.getValue(), (MailMessage) entry4.getKey()));
            case 2:
                MailMessage message3 = (MailMessage) obj;
                // A linear scan that returns true as soon as one set element satisfies the matcher
                // built with mode 0. Modes 4 and 6 use matcher modes 2 and 3 the same way.
                return set.stream().anyMatch(new MessageMatcher(message3, 0));
            case 3:
                String str = (String) obj;
                return set.stream().anyMatch(new MessageFilter(str, 4));
            case 4:
                MailMessage message2 = (MailMessage) obj;
                return set.stream().anyMatch(new MessageMatcher(message2, 2));
            case 5:
                Map.Entry entry3 = (Map.Entry) obj;
                return set.contains(MainActivity.buildCacheKey((String) entry3.getValue(), (MailMessage) entry3.getKey()));
            case 6:
                MailMessage message = (MailMessage) obj;
                return set.stream().anyMatch(new MessageMatcher(message, 3));
            case 7:
                AccountMessage accountMessage2 = (AccountMessage) obj;
                return set.contains(MainActivity.buildCacheKey(accountMessage2.accountName, accountMessage2.message));
            default:
                Map.Entry entry2 = (Map.Entry) obj;
                return set.contains(MainActivity.buildCacheKey((String) entry2.getValue(), (MailMessage) entry2.getKey()));
        }
    }
}
