/*
 * Scroll view for the message list that also detects a pull-down gesture. On press it records
 * where the touch began and whether the list was at the top, then lets normal scrolling run. On
 * release it decides whether the motion counts as a pull; a pull marks the activity as loading and
 * posts a reset task. From press until release or cancel, isBatchUpdating mirrors
 * attachmentsReady.
 */
package app.ui;

import android.view.MotionEvent;
import android.widget.ScrollView;

import com.rallavia.gurumail.MainActivity;

public final class MessageListView extends ScrollView {
	public final TouchPosition touch;

	public final MainActivity activity;

	public MessageListView(final MainActivity mainActivity, final MainActivity context) {
		super(context);
		touch = new TouchPosition();
		activity = mainActivity;
	}

	@Override
	public final boolean dispatchTouchEvent(final MotionEvent evt) {
		final int action = evt.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			final TouchPosition position = touch;
			final float startX = evt.getX();
			final float startY = evt.getY();
			// Records whether the press began with the list scrolled to the top; a pull can only
			// start from there.
			final boolean moved = getScrollY() <= 0 && !canScrollVertically(-1);
			position.startX = startX;
			position.startY = startY;
			position.moved = moved;
			final MainActivity mainActivity = activity;
			mainActivity.isBatchUpdating = mainActivity.attachmentsReady;
		}
		if (action == MotionEvent.ACTION_CANCEL)
			touch.moved = false;
		final boolean dispatch = super.dispatchTouchEvent(evt);
		boolean result = false;
		// A mostly vertical downward drag of at least 72dp that started at the top counts as a pull
		if (action == MotionEvent.ACTION_UP) {
			final MainActivity mainActivity = activity;
			if ((mainActivity.attachmentsReady || !mainActivity.currentStatusText.isEmpty())
					&& !activity.isLoading2) {
				final TouchPosition position = touch;
				final float endX = evt.getX();
				final float endY = evt.getY();
				// If 72dp comes to 144 px, a drag from y=100 to y=300 with 50 px sideways counts,
				// since 200 > 144 and 200 > 50.
				final float threshold = activity.dpToPx(72);
				final boolean moved = touch.moved;
				final boolean atTop = getScrollY() <= 0 && !this.canScrollVertically(-1);
				final boolean left = moved && atTop && endY - position.startY > threshold
						&& endY - position.startY > Math.abs(endX - position.startX);
				touch.moved = false;
				result = left;
			}
		}
		if (action == MotionEvent.ACTION_UP && !result)
			touch.moved = false;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			activity.isBatchUpdating = false;
			// A reload deferred during the gesture runs now, posted so it happens after this event
			// is handled.
			if (activity.hasDeferredReload) {
				activity.hasDeferredReload = false;
				post(new StateResetTask(this, 0));
			}
		}
		if (result) {
			// Setting isLoading2 blocks any further pull until something clears it.
			activity.isLoading2 = true;
			post(new StateResetTask(this, 1));
		}
		return dispatch || result;
	}
}
