// Stand-in for kotlin.Unit: the one value of "no result".
package app.util;

public final class VoidResult {
    public static final VoidResult INSTANCE = new VoidResult();
}
