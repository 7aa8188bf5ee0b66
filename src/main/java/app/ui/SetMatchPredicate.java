/*
 * Tests a value against a set of strings in one of several ways chosen by mode, for use as a
 * stream or collection filter.
 */
package app.ui;

import java.util.HashSet;
import java.util.function.Predicate;

public final class SetMatchPredicate implements Predicate {

    public final HashSet values;
    public final int mode;

    public SetMatchPredicate(HashSet values, int mode) {
        this.mode = mode;
        this.values = values;
    }

    @Override
    public boolean test(Object value) {
        switch (mode) {
            // Modes 0, 2 and 3 pass when any set entry ends with the message's
            // "|account|folder|uid" suffix, since those ThreadKeyPredicate modes share one test;
            // mode 1 defers to StringMatchPredicate mode 4.
            case 0:
                return values.stream()
                        .anyMatch(new ThreadKeyPredicate((MailMessage) value, 1));
            case 1:
                return values.stream()
                        .anyMatch(
                                new StringMatchPredicate(
                                        (String) value, 4));
            case 2:
                return values.stream()
                        .anyMatch(new ThreadKeyPredicate((MailMessage) value, 0));
            case 3:
                return values.stream()
                        .anyMatch(new ThreadKeyPredicate((MailMessage) value, 2));
            case 4:
                // Mode 4 and any other value pass strings that are missing from the set, so a
                // filter keeps only values not listed.
                return !values.contains((String) value);
            default:
                return !values.contains((String) value);
        }
    }
}
