/*
 * Boolean gate that passes only when the wrapped condition holds and, unless flag overrides it,
 * the request stamped with since is still the latest.
 */
package app.ui;

import java.util.function.BooleanSupplier;

public final class ChainedCondition implements BooleanSupplier {
    public final BooleanSupplier condition;
    public final boolean flag;
    public final LatestRequestGuard expiryCheck;
    public final long since;

    public ChainedCondition(BooleanSupplier condition, boolean flag, LatestRequestGuard expiryCheck, long since) {
        this.condition = condition;
        this.flag = flag;
        this.expiryCheck = expiryCheck;
        this.since = since;
    }

    @Override
    public final boolean getAsBoolean() {
        // Short-circuits, so isLatest is consulted only when the condition is true and flag is
        // false.
        return this.condition.getAsBoolean() && (this.flag || this.expiryCheck.isLatest(this.since));
    }
}
