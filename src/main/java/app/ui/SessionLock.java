package app.ui;

import java.util.concurrent.locks.ReentrantLock;

// Lock of a pooled foreground store session (AttachmentWriter.sessionLocks).
public final class SessionLock extends ReentrantLock {
    public final boolean tryAcquire() {
        return tryLock();
    }

    public final void release() {
        unlock();
    }
}
