/*
 * For kind 0, closes sessions in MailSender's shared maps that have sat idle past a limit: 30
 * seconds for the primary map and 120 for the secondary one. Each session is tested twice. A first
 * check without a lock skips fresh entries cheaply. A second check runs after taking the session's
 * lock with tryAcquire. A session used between the two checks, or held by another thread,
 * therefore stays open.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class CacheCleanupTask implements Runnable {
   public final int kind;

   public CacheCleanupTask(int kind) {
      this.kind = kind;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         // Close sessions idle for 30 seconds, skipping those currently in use.
         for(Map.Entry entry : (Set<Map.Entry>)MailSender.sessions.entrySet()) {
            SessionEntry session = (SessionEntry)entry.getValue();
            // nanoTime differences are immune to wall-clock changes. For example, lastUsed 10 s
            // ago gives 10,000,000,000 ns, below 30,000,000,000 ns, so the entry is skipped.
            long idle = System.nanoTime() - session.lastUsed;
            TimeUnit unit = TimeUnit.SECONDS;
            if(idle < unit.toNanos(30L)) {
               continue;
            }

            SessionLock lock = (SessionLock)MailSender.sessionLocks.get(entry.getKey());
            // tryAcquire never waits. A session whose lock is busy, or that has no lock entry, is
            // left for a later run.
            if(lock != null && lock.tryAcquire()) {
               try {
                  // Rechecked under the lock because lastUsed may have been refreshed since the
                  // first test.
                  if(System.nanoTime() - session.lastUsed >= unit.toNanos(30L)) {
                     MailSender.closeSession((String)entry.getKey());
                  }
               } finally {
                  // Released in finally so an exception from closeSession cannot leave the lock
                  // held.
                  lock.release();
               }
            }
         }

         // Same for the secondary sessions, with a 120 second limit.
         for(Map.Entry entry : (Set<Map.Entry>)MailSender.secondarySessions.entrySet()) {
            SessionEntry session = (SessionEntry)entry.getValue();
            long idle = System.nanoTime() - session.lastUsed;
            TimeUnit unit = TimeUnit.SECONDS;
            if(idle < unit.toNanos(120L)) {
               continue;
            }

            SessionLock lock = (SessionLock)MailSender.secondaryLocks.get(entry.getKey());
            if(lock != null && lock.tryAcquire()) {
               try {
                  if(System.nanoTime() - session.lastUsed >= unit.toNanos(120L)) {
                     MailSender.closeSecondarySession((String)entry.getKey());
                  }
               } finally {
                  lock.release();
               }
            }
         }
         return;
      default:
         ExecutorService executor = MainActivity.backgroundExecutor3;
         return;
      }
   }
}
