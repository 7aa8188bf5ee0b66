/*
 * Boolean supplier with two modes. Kind 0 reads an AtomicBoolean, and every other kind asks a
 * SortingRules instance whether it is stopped. The target is cast on each call, so its type must
 * match the kind.
 */
package app.ui;

import com.rallavia.gurumail.SortingRules;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

public final class FlagSupplier implements BooleanSupplier {
    public final int kind;
    public final Object target;

    public FlagSupplier(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (this.kind) {
            case 0:
                return ((AtomicBoolean) this.target).get();
            default:
                ConcurrentHashMap concurrentHashMap = SortingRules.routingLocks;
                return ((SortingRules) this.target).isStopped();
        }
    }
}
