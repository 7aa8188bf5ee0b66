// Stand-in for AndroidX FragmentActivity/ComponentActivity: a plain android.app.Activity with a fragment host (r_3), a ViewModelStore kept over configuration changes, and onRetainCustomNonConfigurationInstance().
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.activity.j_2;
import androidx.lifecycle.v0_2;

public class FragmentActivity extends Activity {

    // fragment controller: r_3.c is the host (p_2), whose e is the FragmentManager
    public final FragmentController r_3 = new FragmentController(new p_2(this));

    public v0_2 viewModelStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        j_2 retained = (j_2) getLastNonConfigurationInstance();
        if (retained != null && retained.b != null && viewModelStore == null) {
            viewModelStore = retained.b;
        }
        r_3.c.e.stateSaved = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        r_3.c.e.stateSaved = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        r_3.c.e.stateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        r_3.c.e.stateSaved = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        r_3.c.e.stateSaved = true;
        r_3.c.e.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        r_3.c.e.removeAll();
        if (viewModelStore != null && !isChangingConfigurations()) {
            viewModelStore.a();
        }
    }

    public final v0_2 getViewModelStore() {
        if (viewModelStore == null) {
            j_2 retained = (j_2) getLastNonConfigurationInstance();
            viewModelStore = retained != null && retained.b != null ? retained.b : new v0_2();
        }
        return viewModelStore;
    }

    // Keeps the view models and the subclass's own object over a configuration change (read back as j_2.b / j_2.a).
    @Override
    public final Object onRetainNonConfigurationInstance() {
        Object custom = onRetainCustomNonConfigurationInstance();
        v0_2 store = viewModelStore;
        if (store == null) {
            j_2 retained = (j_2) getLastNonConfigurationInstance();
            if (retained != null) {
                store = retained.b;
            }
        }
        if (store == null && custom == null) {
            return null;
        }
        j_2 instances = new j_2();
        instances.a = custom;
        instances.b = store;
        return instances;
    }

    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }
}
