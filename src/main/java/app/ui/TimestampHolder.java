/*
 * Holds a fixed time value together with two flags that start false and may change later.
 */
package app.ui;

public final class TimestampHolder {
    public boolean enabled;
    public boolean fired;
    public final long timeMillis;

    public TimestampHolder(long j) {
        this.timeMillis = j;
    }
}
