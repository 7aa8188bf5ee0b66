package app.ui;

// State of one undoable pending operation (guarded by synchronized (token)): cancelled by undo, committed once it runs.
public final class CancelToken {
    public final long runAt;
    public boolean cancelled;
    public boolean committed;

    public CancelToken(long runAt) {
        this.runAt = runAt;
    }
}
