// Stand-in for the Kotlin toSet() that AndroidX WorkManager's Constraints use for their content-URI triggers (R8 name z3.f_2.k): a read-only copy of the set.
package collections;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Sets {
    public static Set unmodifiableSet(LinkedHashSet set) {
        return Collections.unmodifiableSet(new LinkedHashSet(set));
    }

    public static Set toSet(LinkedHashSet set) {
        return unmodifiableSet(set);
    }
}
