package app.tasks;

import java.util.concurrent.Executor;

/** The Tasks API direct executor (TaskExecutors.directExecutor, mode 0): runs each job at once on the calling thread. */
public final class AccountStore implements Executor {
    public final int mode;

    public AccountStore(int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable runnable) {
        runnable.run();
    }
}
