/*
 * Stream predicate that keeps MailMessage objects whose flagged field is false; other types throw
 * ClassCastException.
 */
package app.ui;

import java.util.function.Predicate;

public final class NotFlaggedFilter implements Predicate {

    @Override
    public boolean test(Object obj) {
        MailMessage message = (MailMessage) obj;
        return !message.flagged;
    }
}
