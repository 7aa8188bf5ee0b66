/*
 * Switches a message between its original and translated text from a menu item; a non-null tag on
 * the original label marks the translated state. Turning translation off rebuilds the styled body
 * in place. Turning it on translates at once when the body is already loaded, or first loads the
 * body on a background thread.
 */
package app.ui;

import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

/** Click the translate action on a message. */
public final class TranslateToggleListener implements MenuItem.OnMenuItemClickListener {
    public final MainActivity activity;
    public final LinearLayout layout;
    public final TextView original;
    public final TextView summaryView;
    public final int index;
    public final MailMessage message;

    public TranslateToggleListener(int index, LinearLayout layout, TextView original, TextView summaryView, MainActivity activity, MailMessage message) {
        this.activity = activity;
        this.original = original;
        this.message = message;
        this.summaryView = summaryView;
        this.index = index;
        this.layout = layout;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (original.getTag() != null) {
            // Clearing the per-message state name and the tag together marks the message as
            // untranslated, so the next tap translates again.
            activity.resolveAccountState(message).name = null;
            summaryView.setText(MainActivity.buildStyledBody(message.body, message));
            activity.applyLinkStyle(summaryView);
            MainActivity.showImagesLink(summaryView);
            original.setTag(null);
            original.setText(R.string.translate_email);
            return true;
        }
        // A null or empty body means the text has not been fetched yet.
        boolean cachedBodyAvailable = message.body != null && !message.body.isEmpty();
        if (cachedBodyAvailable) {
            activity.translateMessage(message, summaryView, original, index, false);
        } else {
            // The label shows a working message while DeferredAction loads the body off the UI
            // thread.
            original.setText(R.string.translation_working);
            String accountEmail = activity.accountEmail;
            String accountName = activity.accountName;
            new Thread(
                    new DeferredAction(activity, accountEmail, accountName, message, index, summaryView, layout, original), "Postbox-translation-load").start();
        }
        return true;
    }
}
