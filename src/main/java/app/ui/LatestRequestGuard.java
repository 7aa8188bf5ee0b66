/*
 * Holds the newest request id; isLatest tells whether a given id still matches it.
 */
package app.ui;

import java.util.concurrent.atomic.AtomicLong;

public final class LatestRequestGuard {
    public final AtomicLong latest = new AtomicLong();

    public final boolean isLatest(long id) {
        return id == latest.get();
    }
}
