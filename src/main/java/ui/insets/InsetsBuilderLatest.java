/*
 * Adds nothing to InsetsBuilder30; both constructors forward to the matching parent constructors.
 */
package ui.insets;

public final class InsetsBuilderLatest extends InsetsBuilder30 {
    public InsetsBuilderLatest(ManualDialogClickListener insets) {
        super(insets);
    }

    public InsetsBuilderLatest() {
        super();
    }
}
