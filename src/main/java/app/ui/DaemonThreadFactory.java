/*
 * Creates named daemon threads for executors, with the thread name picked from the kind fixed at
 * construction. Every branch marks the thread as a daemon, so threads from these factories never
 * keep the JVM running by themselves.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {
    public final int kind;

    public DaemonThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Kind 1, and any value other than 0, 2 or 3, falls through to the default name.
        switch (this.kind) {
            case 0: {
                Thread thread = new Thread(runnable, "MailApp-idle-connections");
                thread.setDaemon(true);
                return thread;
            }
            case 2: {
                Thread thread = new Thread(runnable, "MailApp-worker");
                thread.setDaemon(true);
                return thread;
            }
            case 3: {
                Thread thread = new Thread(runnable, "MailApp-translation-engine");
                thread.setDaemon(true);
                return thread;
            }
            default: {
                Thread thread = new Thread(runnable, "MailApp-local-state");
                thread.setDaemon(true);
                return thread;
            }
        }
    }
}
