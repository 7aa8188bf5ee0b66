/*
 * Pairs a fixed timestamp with two mutable flags, both initially false.
 */
package app.ui;

public final class TimedFlags {

    public final long timestamp;
    public boolean dirty;
    public boolean pending;

    public TimedFlags(long timestamp) {
        this.timestamp = timestamp;
    }
}
