// Stand-in for kotlin.Unit as AndroidX WorkManager's operations return it: the one value of "no result".
package app.util;

public final class VoidResult {
    public static final VoidResult INSTANCE = new VoidResult();
}
