/*
 * Matches a MailMessage whose uid equals targetId; any other object type throws
 * ClassCastException.
 */
package app.ui;

import java.util.function.Predicate;

public final class IdPredicate implements Predicate {
    public final long targetId;

    public IdPredicate(long targetId) {
        this.targetId = targetId;
    }

    @Override
    public final boolean test(Object obj) {
        return ((MailMessage) obj).uid == targetId;
    }
}
