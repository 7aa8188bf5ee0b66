// Stand-in for AndroidX ViewModelStore (v0_2): the view models of one activity by key; kept over configuration changes in androidx.activity.j_2.b.
package androidx.lifecycle;

import java.util.HashMap;

public final class v0_2 {
    public final HashMap map = new HashMap();

    public final Object get(String key) {
        return map.get(key);
    }

    public final void put(String key, Object model) {
        map.put(key, model);
    }

    // clear(): the activity is finishing, its view models go
    public final void a() {
        map.clear();
    }
}
