/*
 * Plain mutable record holding a count, two strings and a flag.
 */
package app.ui;

public final class QueueEntry {
    public int count;
    public String first;
    public String second;
    public boolean flagged;
}
