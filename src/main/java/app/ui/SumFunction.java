/*
 * Adds two boxed Integer arguments with int addition, so overflow wraps around.
 */
package app.ui;

import java.util.function.BiFunction;

public final class SumFunction implements BiFunction {
    @Override
    public Object apply(Object a, Object b) {
        return Integer.sum((Integer) a, (Integer) b);
    }
}
