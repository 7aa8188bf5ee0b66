/*
 * Accepts any object and discards it without doing anything.
 */
package app.ui;

import java.util.function.Consumer;

public final class CacheKeyConsumer implements Consumer {
    @Override
    public final void accept(Object key) {
        // Intentionally does nothing.
    }
}
