package androidx.activity;

public final class ConstantUtils {
    public static void requireNonNullMessage(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name);
        }
    }
}
