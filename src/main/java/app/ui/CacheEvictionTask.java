/*
 * Closes idle store sessions held in AttachmentWriter's two shared maps. Regular sessions close
 * after five minutes unused and short sessions after 120 seconds. Each session has its own Gate,
 * and a session is closed only when that gate can be taken without waiting, so a session in use is
 * skipped. Mode 0 does the sweep; any other mode does nothing.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class CacheEvictionTask implements Runnable {
    public final int mode;
    public CacheEvictionTask(int mode) {
        this.mode = mode;
    }
    @Override
    public void run() {
        int mode = this.mode;
        switch (mode){
            case 0:
                // Close idle sessions whose gate can be taken right now.
                for (Map.Entry entry : (Set<Map.Entry>) AttachmentWriter.sessions.entrySet()) {
                    StoreSession session = (StoreSession) entry.getValue();
                    // Quick check done without the gate: a session used within the last five
                    // minutes is left alone. nanoTime differences are used, so wall-clock changes
                    // do not affect the timing.
                    if (System.nanoTime() - session.lastUsedNanos < TimeUnit.MINUTES.toNanos(5)) continue;
                    Gate semaphore = (Gate) AttachmentWriter.sessionGates.get(entry.getKey());
                    // A missing gate or one already held means the session is skipped. tryAcquire
                    // never blocks the sweep on a busy session.
                    if (semaphore != null && semaphore.tryAcquire()) {
                        try {
                            // Idle time is checked again while holding the gate, because
                            // lastUsedNanos may have been updated between the first check and
                            // acquiring the gate.
                            if (System.nanoTime() - session.lastUsedNanos >= TimeUnit.MINUTES.toNanos(5))
                                AttachmentWriter.closeSession((String) entry.getKey());
                        } finally {
                            // Released in finally, so a failure in closeSession cannot leave the
                            // gate held.
                            semaphore.release();
                        }
                    }
                }

                // Short sessions use the same two-step check with a 120-second limit and their own
                // gate map. For example, a session last used 90 s ago is kept, and one used 130 s
                // ago is closed.
                for (Map.Entry entry : (Set<Map.Entry>) AttachmentWriter.shortSessions.entrySet()) {
                    StoreSession session = (StoreSession) entry.getValue();
                    if (System.nanoTime() - session.lastUsedNanos < TimeUnit.SECONDS.toNanos(120)) continue;
                    Gate semaphore = (Gate) AttachmentWriter.shortSessionGates.get(entry.getKey());
                    if (semaphore != null && semaphore.tryAcquire()) {
                        try {
                            if (System.nanoTime() - session.lastUsedNanos >= TimeUnit.SECONDS.toNanos(120))
                                AttachmentWriter.closeShortSession((String) entry.getKey());
                        } finally {
                            semaphore.release();
                        }
                    }
                }
                break;
            default:
                break;
        }

    }
}
