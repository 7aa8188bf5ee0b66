// Stand-in for Kotlin's toSet() under its R8 name (WorkManager Constraints triggers): k(set) = collections.Sets.toSet.
package z3;

import java.util.LinkedHashSet;
import java.util.Set;

import collections.Sets;

public final class f_2 {
    public static Set k(LinkedHashSet set) {
        return Sets.toSet(set);
    }
}
