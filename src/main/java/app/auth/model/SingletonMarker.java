/*
 * Value type with no state: every instance equals every other, and all share one class-based hash
 * code.
 */
package app.auth.model;

import java.util.Arrays;

import contracts.EqualityContract;

public final class SingletonMarker implements EqualityContract {

    @Override
    public final boolean equals(Object other) {
        return other instanceof SingletonMarker;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{SingletonMarker.class});
    }
}
