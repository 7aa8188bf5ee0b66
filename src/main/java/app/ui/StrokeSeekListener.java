/*
 * Handles a seek bar that chooses a stroke width. On each change it stores the width in a
 * one-element array shared with the creator, updates a label through a format string, and
 * re-strokes the preview drawable in the activity's strokeColor. Touch start and stop need no
 * action.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;


public final class StrokeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final MainActivity activity;
    public final int[] strokeWidth;
    public final TextView label;
    public final GradientDrawable drawable;

    public StrokeSeekListener(MainActivity mainActivity, int[] strokeWidth, TextView label, GradientDrawable drawable) {
        this.activity = mainActivity;
        this.strokeWidth = strokeWidth;
        this.label = label;
        this.drawable = drawable;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress starts at zero but widths start at 1 dp, so progress 0 gives 1 and progress 4
        // gives 5.
        int width = progress + 1;
        Object[] formatArgs = {Integer.valueOf(width)};
        int[] widthHolder = this.strokeWidth;
        // Writing into the shared array lets the creator read the last chosen width later.
        widthHolder[0] = width;
        this.label.setText(this.activity.getString(2131624299, formatArgs));
        int currentWidth = widthHolder[0];
        this.drawable.setStroke(this.activity.dpToPx(currentWidth), this.activity.strokeColor);
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
