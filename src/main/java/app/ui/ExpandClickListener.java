/*
 * Handles a tap on one message row. A row that is slid open is only closed again. Otherwise the
 * tap either toggles the row's selection or opens the message, depending on the activity's
 * selection mode.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.List;
import java.util.Map;

public final class ExpandClickListener implements View.OnClickListener {
	public final Map.Entry entry;
	public final MainActivity activity;
	public final SlidingPanel panel;
	public final GradientDrawable selectionBackground;
	public final boolean selected;
	public final FrameLayout row;
	public final TextView label;
	public final int position;
	public final MailMessage message;

	public ExpandClickListener(MainActivity address, SlidingPanel sliderView,
			Map.Entry str, GradientDrawable gradientDrawable,
			boolean textView2, FrameLayout view, TextView multiSelection, int selectionButton,
			MailMessage mailMessage) {
		activity = address;
		panel = sliderView;
		entry = str;
		selectionBackground = gradientDrawable;
		selected = textView2;
		row = view;
		label = multiSelection;
		position = selectionButton;
		message = mailMessage;
	}

	@Override
	public final void onClick(View view) {
		SlidingPanel slider = panel;
		// A click on a swiped-open row only closes it again
		if (slider.getTranslationX() < -slider.activity.dpToPx(1)) {
			slider.setExpanded(false);
			return;
		}
		MainActivity mainActivity = activity;
		// The entry's value is the list of messages handed to both the selection toggle and the
		// opening call.
		final List list = (List) entry.getValue();
		// The drawable, row, label and position are only needed to redraw the selection; opening
		// uses just the message and the list.
		if (mainActivity.selectionMode) {
			mainActivity.toggleMessageSelection(list, selectionBackground, selected, row, label, position);
		} else {
			mainActivity.openMessageAndLoadThread(message, list);
		}
	}
}
