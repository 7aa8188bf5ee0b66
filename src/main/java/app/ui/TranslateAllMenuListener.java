/*
 * Menu item handler that passes the stored message, both text views and the index to
 * translateMessage with the last flag set to true, then returns true so the menu treats the click
 * as handled.
 */
package app.ui;

import android.view.MenuItem;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

/** Menu action that starts translating a message. */
public final class TranslateAllMenuListener implements MenuItem.OnMenuItemClickListener {
    public final int index;
    public final TextView original;
    public final TextView translated;
    public final MainActivity activity;
    public final MailMessage message;

    public TranslateAllMenuListener(int index, TextView original, TextView translated, MainActivity activity, MailMessage message) {
        this.activity = activity;
        this.message = message;
        this.original = original;
        this.translated = translated;
        this.index = index;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        activity.translateMessage(message, original, translated, index, true);
        return true;
    }
}
