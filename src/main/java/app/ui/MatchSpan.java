/*
 * Copies the bounds of a regex match and of its first capture group, plus an index, so they
 * outlive later calls on the Matcher.
 */
package app.ui;

import java.util.regex.Matcher;

public final class MatchSpan {
    public final int start;
    public final int end;
    public final int groupStart;
    public final int groupEnd;
    public final int index;

    public MatchSpan(Matcher matcher, int index) {
        this.start = matcher.start();
        this.end = matcher.end();
        this.groupStart = matcher.start(1);
        this.groupEnd = matcher.end(1);
        this.index = index;
    }
}
