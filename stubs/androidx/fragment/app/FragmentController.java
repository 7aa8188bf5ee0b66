// Stand-in for AndroidX FragmentController (FragmentActivity.r_3): holds the fragment host c.
package androidx.fragment.app;

public final class FragmentController {
    public final p_2 c;

    public FragmentController(p_2 host) {
        this.c = host;
    }
}
