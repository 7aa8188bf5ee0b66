// Stand-in for Kotlin's Function0 as AndroidX WorkManager's operations use it: invoke() runs the block.
package app.common;

public interface Handle {
    Object invoke();
}
