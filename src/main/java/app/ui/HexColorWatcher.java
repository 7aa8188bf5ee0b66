/*
 * Reacts to typed hex text: once it forms six hex digits, the color goes into the shared colorOut
 * slot, the picker's color and HSV values, and the hex field's text, text color and rounded
 * background. The shared lock array lets other code switch this reaction off.
 */
package app.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.Locale;

public final class HexColorWatcher implements TextWatcher {
    public final MainActivity activity;
    /**
     * One-element array shared with the code that owns it; while lock[0] is true every edit is
     * ignored.
     */
    public final boolean[] lock;
    public final int[] colorOut;
    public final ColorPickerView picker;
    public final TextView hexField;

    public HexColorWatcher(MainActivity activity, boolean[] lock, int[] colorOut, ColorPickerView picker, TextView hexField) {
        this.activity = activity;
        this.lock = lock;
        this.colorOut = colorOut;
        this.picker = picker;
        this.hexField = hexField;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (lock[0]) return;
        String text = s.toString().trim();
        // Only exactly six hex digits with an optional leading # are accepted, e.g. "ff8800"
        // becomes "#ff8800"; shorter, longer or eight-digit alpha text leaves the color as it was.
        if (text.matches("#?[0-9a-fA-F]{6}")) {
            if (!text.startsWith("#")) {
                text = "#".concat(text);
            }
            colorOut[0] = Color.parseColor(text);
            picker.color = colorOut[0];
            Color.colorToHSV(colorOut[0], picker.hsv);
            picker.invalidate();
            // Alpha is masked off and digits are printed upper case, so "#ff8800" is shown as
            // "#FF8800".
            hexField.setText(String.format(Locale.ROOT, "#%06X", colorOut[0] & 0xffffff));
            hexField.setTextColor(MainActivity.contrastingTextColor(colorOut[0]));
            hexField.setBackground(activity.createRoundedBackground(colorOut[0], 12));
        }
    }
}
