/*
 * A UiState whose only field holds a Storage, fixed at construction to a new FailureResult
 * instance.
 */
package mail.work;

import app.mail.worker.FailureResult;
import app.mail.worker.Storage;

public final class DefaultStoreHolder extends UiState {
    public final Storage store;

    public DefaultStoreHolder() {
        super();
        this.store = new FailureResult();
    }
}
