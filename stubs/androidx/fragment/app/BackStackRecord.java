// Stand-in for AndroidX BackStackRecord (a fragment transaction): e() adds a fragment with a tag, d() commits it.
package androidx.fragment.app;

import java.util.ArrayList;

public final class BackStackRecord {
    public final FragmentManager manager;
    public final ArrayList fragments = new ArrayList();
    public final ArrayList tags = new ArrayList();
    public boolean committed;

    public BackStackRecord(FragmentManager manager) {
        this.manager = manager;
    }

    // add(containerViewId, fragment, tag); the stand-in's fragments have no view, so the container id is not used
    public final void e(int containerViewId, Fragment fragment, String tag) {
        fragments.add(fragment);
        tags.add(tag);
    }

    // commit (allowStateLoss = false) / commitAllowingStateLoss (true)
    public final int d(boolean allowStateLoss) {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        return manager.enqueue(this, allowStateLoss);
    }

    public final void run() {
        for (int i = 0; i < fragments.size(); i++) {
            manager.add((Fragment) fragments.get(i), (String) tags.get(i));
        }
    }
}
