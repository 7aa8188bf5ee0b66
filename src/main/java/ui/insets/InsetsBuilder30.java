/*
 * Builds insets on top of a platform WindowInsets.Builder held in platBuilder. Each setter
 * converts an InsetsValue with toPlatform() and passes it to a g0_2 helper together with the
 * builder. build() wraps the platform result as a ManualDialogClickListener with no view and
 * clears its root insets.
 */
package ui.insets;

import android.view.WindowInsets;

import graphics.InsetsValue;

public class InsetsBuilder30 extends InsetsBuilderImpl {

    public final WindowInsets.Builder platBuilder;

    public InsetsBuilder30() {
        platBuilder = androidx.lifecycle.g0_2.c();
    }

    /**
     * Starts from the source insets when they convert to non-null platform insets, otherwise from
     * the same empty builder as the no-argument constructor.
     */
    public InsetsBuilder30(ManualDialogClickListener insets) {
        super(insets);

        final WindowInsets platInsets = insets.toPlatformInsets();
        platBuilder = platInsets != null ? androidx.lifecycle.g0_2.d(platInsets)
                : androidx.lifecycle.g0_2.c();
    }

    @Override
    public ManualDialogClickListener build() {
        // prepare() is final and empty in the base class, so this step adds nothing here.
        prepare();
        ManualDialogClickListener insets = ManualDialogClickListener.fromPlatform(platBuilder.build(), null);
        insets.impl.setRootInsets(null);
        return insets;
    }

    @Override
    public void setSystemWindowInsets(InsetsValue insets) {
        androidx.lifecycle.g0_2.n(platBuilder, insets.toPlatform());
    }

    @Override
    public void setStableInsets(InsetsValue insets) {
        androidx.lifecycle.g0_2.i(platBuilder,
                insets.toPlatform());
    }
}
