package app.ui;

import java.util.concurrent.atomic.AtomicLong;

public final class GenerationGuard {
    public final AtomicLong counter = new AtomicLong();

    /** Verifica che il task sia sempre quello dell'ultima generazione */
    public final boolean matches(long generation) {
        // A stale task holds an older value once the counter has advanced.
        return generation == this.counter.get();
    }
}
