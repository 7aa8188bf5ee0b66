package k1;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

// Registry of running jobs by key (callers synchronize on it): `keys` = plain runs, `valuesByKey` = forced runs with
// their cancel flag (AtomicBoolean).
public final class AccountFilter {
    public final int kind;
    public final HashSet keys;
    public final HashMap valuesByKey;

    public AccountFilter(int kind) {
        this.kind = kind;
        this.keys = new HashSet();
        this.valuesByKey = new HashMap();
    }

    public final synchronized boolean isRunning(String key) {
        return keys.contains(key) || valuesByKey.containsKey(key);
    }

    // a forced run whose cancel flag is set is finishing
    public final synchronized boolean isFinished(String key) {
        Object flag = valuesByKey.get(key);
        return flag instanceof AtomicBoolean && ((AtomicBoolean) flag).get();
    }
}
