// Stand-in for AndroidX FragmentActivity's host callbacks (p_2): the host activity and its FragmentManager e.
package androidx.fragment.app;

public final class p_2 {
    public final FragmentActivity d;
    public final FragmentManager e;

    public p_2(FragmentActivity activity) {
        this.d = activity;
        this.e = new FragmentManager(this);
    }
}
