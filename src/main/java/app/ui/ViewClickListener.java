/*
 * Forwards a click to the stored target according to kind: kind 0 runs an EditorToolbarAction,
 * kind 1 clicks a SlidingPanel, and other kinds click a TextView. The target must have the type
 * its kind expects, or the cast throws.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

public final class ViewClickListener implements View.OnClickListener {
	public final int kind;
	public final Object target;

	public ViewClickListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		switch (kind){
			case 0:
				((EditorToolbarAction) target).run();
				break;
			case 1:
				((SlidingPanel) target).performClick();
				break;
			default:
				((TextView) target).performClick();
		}
	}
}
