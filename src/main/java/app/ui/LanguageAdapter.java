/*
 * List adapter over a CharSequence array using the platform simple_list_item_1 row. Every getView
 * call restyles the row with the activity's text and highlight colors, padding and a 48dp minimum
 * height. Kind 0 draws each row in the font family at the same index of MainActivity.fontFamilies,
 * so that table must have an entry for every list position. Any other kind applies the activity's
 * regular typeface through applyTypeface.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

public final class LanguageAdapter extends ArrayAdapter {
    public final int kind;
    public final MainActivity activity;

    public LanguageAdapter(MainActivity mainActivity, Context context, CharSequence[] charSequenceArr, int kind) {
        super(context, android.R.layout.simple_list_item_1, charSequenceArr);
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        switch (this.kind) {
            case 0: {
                // super.getView reuses the passed-in view when there is one. That is why every
                // style is set again on each call and not only when the row is first inflated.
                TextView textView = (TextView) super.getView(i, view, viewGroup);
                textView.setTextColor(this.activity.textColor);
                textView.setBackgroundColor(this.activity.highlightColor);
                textView.setPadding(this.activity.dpToPx(24), this.activity.dpToPx(10), this.activity.dpToPx(16), this.activity.dpToPx(10));
                textView.setMinHeight(this.activity.dpToPx(48));
                // Typeface style bits: 1 = bold, 2 = italic
                int bold = this.activity.boldText ? 1 : 0;
                // For example, boldText true and isBusy false gives 1 (bold). Both true gives 3
                // (bold italic).
                int style = (this.activity.isBusy ? 2 : 0) | bold;
                textView.setTypeface(Typeface.create(MainActivity.fontFamilies[i], style));
                return textView;
            }
            default: {
                TextView textView = (TextView) super.getView(i, view, viewGroup);
                textView.setTextColor(this.activity.textColor);
                textView.setBackgroundColor(this.activity.highlightColor);
                textView.setPadding(this.activity.dpToPx(24), this.activity.dpToPx(10), this.activity.dpToPx(16), this.activity.dpToPx(10));
                textView.setMinHeight(this.activity.dpToPx(48));
                this.activity.applyTypeface(textView, false);
                return textView;
            }
        }
    }
}
