/*
 * ArrayAdapter for simple dialog lists that restyles each row with the activity's colors, padding
 * and a 48 dp minimum height. Mode 0 draws each row in the font family at the same index of
 * MainActivity.FONT_FAMILIES, using the current bold and italic settings, so the items must line
 * up with that array. Other modes apply the app's normal typeface.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

public final class ThemedListAdapter extends ArrayAdapter {
    public final int mode;
    public final MainActivity activity;
    public ThemedListAdapter(MainActivity activity, Context context, CharSequence[] items, int mode) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int mode = this.mode;
        // super.getView inflates a new simple_list_item_1 row or reuses one. Styling is applied on
        // every call because reused rows keep whatever was set on them before.
        TextView view = (TextView) super.getView(position, convertView, parent);
        MainActivity activity = this.activity;
        view.setTextColor(activity.darkColor);
        view.setBackgroundColor(activity.dialogColor);
        view.setPadding(
                activity.dpToPx(24),
                activity.dpToPx(10),
                activity.dpToPx(16),
                activity.dpToPx(10));
        view.setMinHeight(activity.dpToPx(48));
        switch (mode){
            case 0:
                // The flags combine bitwise. With both set, the result is BOLD|ITALIC, the same
                // value as Typeface.BOLD_ITALIC.
                int style = (activity.isBold ? Typeface.BOLD : 0)
                        | (activity.isItalic ? Typeface.ITALIC : 0);
                view.setTypeface(Typeface.create(MainActivity.FONT_FAMILIES[position], style));
                break;
            default:
                activity.applyTypeface(view, false);
                break;
        }
        return view;
    }
}
