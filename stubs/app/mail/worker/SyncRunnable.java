// Stand-in for AndroidX WorkManager's launchOperation body (mode 0): runs the block on the executor, posts its outcome to the LiveData and completes the future with it.
package app.mail.worker;

import androidx.lifecycle.z_2;

import app.common.Handle;
import app.concurrent.ResultCompleter;

public final class SyncRunnable implements Runnable {
    public final Clock clock;
    public final String label;
    public final Handle block;
    public final z_2 state;
    public final ResultCompleter completer;
    public final int mode;

    public SyncRunnable(Clock clock, String label, Handle block, z_2 state, ResultCompleter completer, int mode) {
        this.clock = clock;
        this.label = label;
        this.block = block;
        this.state = state;
        this.completer = completer;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            Object value = this.block.invoke();
            this.state.h(value);
            this.completer.set(value);
        } catch (Throwable t) {
            this.state.h(t);
            this.completer.setException(t);
        }
    }
}
