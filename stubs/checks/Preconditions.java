// Stand-in for the Play services Preconditions/Objects helpers (checks.Preconditions): null checks and null-safe equality.
package checks;

public final class Preconditions {
    public static Object checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    public static boolean equal(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }
}
