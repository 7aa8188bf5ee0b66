/*
 * Wraps one Clock, passing it with the label "clock" to k4.h_2.e before storing it.
 */
package mail.work;

import app.mail.worker.Clock;

public final class ClockHolder {
    public final Clock clock;

    public ClockHolder(Clock clock) {
        k4.h_2.e(clock, "clock");
        this.clock = clock;
    }
}
