/*
 * Handles a tap on an autocomplete suggestion by writing the suggestion's label into the field,
 * cutting off any description after the spaced middle-dot separator, and moving the cursor to the
 * end of the text.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

public final class AutoCompleteListener implements AdapterView.OnItemClickListener {
    public final AutoCompleteTextView input;

    public AutoCompleteListener(AutoCompleteTextView input) {
        this.input = input;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int n, final long n2) {
        final String str = (String)adapterView.getItemAtPosition(n);
        // Drop the description that follows the separator
        final int index = str.indexOf("  \u00b7  ");
        String substring;
        if (index >= 0) {
            substring = str.substring(0, index);
        }
        else {
            substring = str;
        }
        this.input.setText((CharSequence)substring);
        this.input.setSelection(this.input.length());
    }
}
