// Stand-in for AndroidX CallbackToFutureAdapter.Completer: completes its future once with a value, an exception or a cancel.
package app.concurrent;

import java.util.concurrent.CompletableFuture;

public final class ResultCompleter {
    public final CompletableFuture future = new CompletableFuture();

    public final boolean set(Object value) {
        return future.complete(value);
    }

    public final boolean setException(Throwable error) {
        return future.completeExceptionally(error);
    }
}
