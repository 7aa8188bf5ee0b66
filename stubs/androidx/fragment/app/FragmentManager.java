// Stand-in for AndroidX FragmentManager: keeps the added (view-less) fragments by tag and runs committed transactions.
package androidx.fragment.app;

import java.util.ArrayList;

public final class FragmentManager {
    public final p_2 host;
    public final ArrayList added = new ArrayList();
    public final ArrayList pending = new ArrayList();
    public boolean stateSaved;

    public FragmentManager(p_2 host) {
        this.host = host;
    }

    // isStateSaved()
    public final boolean L() {
        return stateSaved;
    }

    // findFragmentByTag(tag)
    public final Fragment A(String tag) {
        for (int i = added.size() - 1; i >= 0; i--) {
            Fragment fragment = (Fragment) added.get(i);
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    // execPendingActions(allowStateLoss): runs the committed transactions; true when something ran
    public final boolean x(boolean allowStateLoss) {
        if (!allowStateLoss && stateSaved) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
        boolean ran = false;
        while (!pending.isEmpty()) {
            BackStackRecord record = (BackStackRecord) pending.remove(0);
            record.run();
            ran = true;
        }
        return ran;
    }

    // forcePostponedTransactions(): this stand-in never postpones a transaction, so there is nothing left to force
    public final void B() {
    }

    public final int enqueue(BackStackRecord record, boolean allowStateLoss) {
        if (!allowStateLoss && stateSaved) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
        pending.add(record);
        return -1;
    }

    public final void add(Fragment fragment, String tag) {
        if (added.contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        fragment.tag = tag;
        fragment.manager = this;
        added.add(fragment);
        fragment.onAttach(host.d);
    }

    public final void remove(Fragment fragment) {
        if (added.remove(fragment)) {
            fragment.onDetach();
            fragment.manager = null;
        }
    }

    public final void dispatchStop() {
        Object[] fragments = added.toArray();
        for (Object fragment : fragments) {
            ((Fragment) fragment).onStop();
        }
    }

    public final void removeAll() {
        pending.clear();
        while (!added.isEmpty()) {
            remove((Fragment) added.get(added.size() - 1));
        }
    }
}
