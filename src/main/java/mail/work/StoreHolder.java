/*
 * A UiState carrying a Storage supplied by the caller, stored unchanged.
 */
package mail.work;

import app.mail.worker.Storage;

public final class StoreHolder extends UiState {
    public final Storage store;

    public StoreHolder(Storage store) {
        this.store = store;
    }
}
