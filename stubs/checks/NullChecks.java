// Stand-in for the Kotlin runtime's null checks (checks.NullChecks) used by androidx.activity.f_2.v(): the message of a null parameter, and a stack trace cut at the checker.
package checks;

import java.util.Arrays;

public final class NullChecks {
    public static String nullMessage(String parameterName) {
        return "Parameter specified as non-null is null: parameter " + parameterName;
    }

    // drops the frames up to and including the last one of the class named className
    public static Throwable trimStackTrace(Throwable throwable, String className) {
        StackTraceElement[] stack = throwable.getStackTrace();
        int last = -1;
        for (int i = 0; i < stack.length; i++) {
            if (className.equals(stack[i].getClassName())) {
                last = i;
            }
        }
        throwable.setStackTrace(Arrays.copyOfRange(stack, last + 1, stack.length));
        return throwable;
    }
}
