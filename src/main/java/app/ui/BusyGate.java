/*
 * Monitor-guarded busy flag: tryAcquire succeeds only when the flag is clear and pending is zero,
 * and release clears the flag and wakes waiting threads.
 */
package app.ui;

public final class BusyGate {
    public boolean busy;
    public int pending;

    public final synchronized void release() {
        busy = false;
        notifyAll();
    }

    public final synchronized boolean tryAcquire() {
        if (busy || pending > 0) {
            return false;
        }
        busy = true;
        return true;
    }
}
