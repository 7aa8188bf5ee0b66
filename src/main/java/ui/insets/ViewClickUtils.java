/*
 * Static helper reporting whether a View has any click listeners attached.
 */
package ui.insets;

import android.view.View;

public abstract class ViewClickUtils {
    public static boolean hasOnClickListeners(View view) {
        return view.hasOnClickListeners();
    }
}
