/*
 * Abstract base for insets builders. Subclasses supply build and both setters, while the
 * constructors and prepare do nothing, so the default constructor's ManualDialogClickListener is
 * discarded.
 */
package ui.insets;

import graphics.InsetsValue;

public abstract class InsetsBuilderImpl {

    public InsetsBuilderImpl() {
        this(new ManualDialogClickListener());
    }

    public InsetsBuilderImpl(ManualDialogClickListener insets) {}

    public final void prepare() {}

    public abstract ManualDialogClickListener build();

    public abstract void setSystemWindowInsets(InsetsValue insets);

    public abstract void setStableInsets(InsetsValue insets);
}
