package callbacks;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.ui.ActivityAlertBuilder;
import app.ui.DialogClickListener;
import app.ui.HighlightState;
import app.ui.MailMessage;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.Locale;

import scroll.ScrollAnchor;

// One class for the names callbacks./p0./tasks./runnables./app.task./app.callbacks.CallbackRunnable (disjoint modes)
public final class CallbackRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final int generation;
    public final Object target;

    public CallbackRunnable(MainActivity activity, int generation, Object target, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.generation = generation;
        this.target = target;
    }

    public CallbackRunnable(MainActivity activity, HighlightState state, int generation) {
        this.mode = 6;
        this.activity = activity;
        this.generation = generation;
        this.target = state;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 2: {
                // Colour menu entry: edit the colour as #RRGGBB (saved by DialogClickListener mode 1)
                int index = this.generation;
                Runnable back = (Runnable) this.target;
                int current = activity.getSharedPreferences("appearance", 0)
                        .getInt("color_" + MainActivity.THEME_KEYS[index], MainActivity.DEFAULT_COLORS[index]);
                EditText input = activity.createField("#RRGGBB");
                input.setSingleLine(true);
                input.setText(String.format(Locale.ROOT, "#%06X", 0xFFFFFF & current));
                new ActivityAlertBuilder(activity, activity).setTitle(MainActivity.colorLabelIds[index]).setView(input)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.tool_save, new DialogClickListener(activity, input, back, index))
                        .show();
                return;
            }
            case 3:
                // Tablet layout: open the first conversation of the list once
                if (activity.loadGeneration == this.generation) {
                    ((View) this.target).performClick();
                }
                return;
            case 4: {
                // Put the list back at the saved anchor row
                ScrollAnchor anchor = (ScrollAnchor) this.target;
                if (activity.loadGeneration != this.generation || anchor == null || activity.messageListView == null) {
                    return;
                }
                View row = findRow(activity, anchor.key);
                activity.messageListView.scrollTo(0, row != null ? row.getTop() + anchor.offset : anchor.scrollY);
                return;
            }
            case 5: {
                // Chat view: scroll to the first unread (or chosen) message
                if (activity.loadGeneration != this.generation || this.target == null || activity.messageListView == null) {
                    return;
                }
                View row = findRow(activity, MainActivity.buildMessageKey((MailMessage) this.target));
                if (row != null) {
                    activity.messageListView.scrollTo(0, Math.max(0, row.getTop() - activity.dpToPx(8)));
                }
                activity.updateScrollToTopVisibility();
                return;
            }
            default: {
                // Draft translation finished or failed
                ((HighlightState) this.target).active = false;
                View button = activity.translateButton;
                if (button != null) {
                    button.setEnabled(true);
                }
                return;
            }
        }
    }

    public static View findRow(MainActivity activity, String key) {
        for (LinearLayout layout : new LinearLayout[]{activity.contentLayout2, activity.contentLayout}) {
            if (layout == null) {
                continue;
            }
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (key.equals(child.getTag())) {
                    return child;
                }
            }
        }
        return null;
    }
}
