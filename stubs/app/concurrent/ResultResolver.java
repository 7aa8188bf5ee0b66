// Stand-in for AndroidX CallbackToFutureAdapter.Resolver: submit() starts the work and later completes the given completer; its return value only labels the future.
package app.concurrent;

public interface ResultResolver {
    Object submit(ResultCompleter completer);
}
