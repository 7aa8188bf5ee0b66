/*
 * Forwards a long click on any view to the held panel and returns whatever its performLongClick
 * returns.
 */
package app.ui;

import android.view.View;

public final class LongClickRelay implements View.OnLongClickListener {
    public final SlidingPanel view;

    public LongClickRelay(SlidingPanel panel) { this.view = panel; }

    @Override
    public final boolean onLongClick(View v) {
        return view.performLongClick();
    }
}
