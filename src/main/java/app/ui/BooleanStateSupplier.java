package app.ui;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

// "Go on" condition of a body load (AttachmentWriter.fetchMessages' proceed): mode 0 = the AtomicBoolean "cancelled" is not set.
public final class BooleanStateSupplier implements BooleanSupplier {
    public final Object state;
    public final int mode;

    public BooleanStateSupplier(Object state, int mode) {
        this.state = state;
        this.mode = mode;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (this.mode) {
            default:
                return !((AtomicBoolean) this.state).get();
        }
    }
}
