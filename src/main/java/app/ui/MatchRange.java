/*
 * Snapshots a matcher's whole-match and group-1 bounds together with an occurrence number. The
 * matcher must already have matched and must have a group 1.
 */
package app.ui;

public final class MatchRange {
    public final int start;
    public final int end;
    public final int groupStart;
    public final int groupEnd;
    public final int occurrence;

    public MatchRange(java.util.regex.Matcher matcher, int occurrence) {
        this.start = matcher.start();
        this.end = matcher.end();
        this.groupStart = matcher.start(1);
        this.groupEnd = matcher.end(1);
        this.occurrence = occurrence;
    }
}
