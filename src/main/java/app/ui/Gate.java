/*
 * Non-reentrant mutual-exclusion lock built on the object monitor. acquire blocks until unlocked.
 * tryAcquire fails while locked or while any thread waits in acquire, so it never jumps ahead of
 * waiters. A holder that calls acquire again blocks forever.
 */
package app.ui;

public final class Gate {
    public boolean locked;
    public int waiters;

    public final synchronized void acquire() throws InterruptedException {
        this.waiters++;
        while (this.locked) {
            try {
                wait();
            } catch (Throwable th) {
                this.waiters--;
                notifyAll();
                throw th;
            }
        }
        this.locked = true;
        this.waiters--;
        notifyAll();
    }

    public final synchronized void release() {
        this.locked = false;
        notifyAll();
    }

    public final synchronized boolean tryAcquire() {
        if (this.locked || this.waiters > 0) {
            return false;
        }
        this.locked = true;
        return true;
    }
}
