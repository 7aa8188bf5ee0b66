/*
 * Holds an open mail store with its user and folder; lastUsedNanos starts at the creation time
 * from System.nanoTime and is volatile for cross-thread reads.
 */
package app.ui;

import javax.mail.Store;

public final class StoreSession {
    public volatile long lastUsedNanos;
    public final Store store;
    public final String user;
    public final String folder;

    public StoreSession(Store store, String user, String folder) {
        this.store = store;
        this.user = user;
        this.folder = folder;
        this.lastUsedNanos = System.nanoTime();
    }
}
