// Stand-in for AndroidX Fragment (view-less): knows its activity while attached; m() = getActivity(), r() = getString().
package androidx.fragment.app;

public class Fragment {
    public FragmentActivity activity;
    public FragmentManager manager;
    public String tag;

    public void onAttach(FragmentActivity activity) {
        this.activity = activity;
    }

    public void onDetach() {
        this.activity = null;
    }

    public void onStop() {
    }

    public final FragmentActivity m() {
        return activity;
    }

    public final String r(int resId) {
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return activity.getString(resId);
    }
}
