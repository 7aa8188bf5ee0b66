/*
 * Long-press handler for a grouped entry in the message list. The first long press turns on
 * selection mode, fills the shared selection set with the key of every message in the entry's list
 * that passes filterNamedMessages, and redraws the list. Later long presses pass the group to
 * toggleMessageSelection, together with the background, chip layout, label and position captured
 * at construction.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class FolderLongClickListener implements View.OnLongClickListener {

    public final MainActivity activity;
    public final Map.Entry folderEntry;


    public final GradientDrawable background;
    public final boolean selected;
    public final FrameLayout chipLayout;
    public final TextView label;
    public final int position;
    public FolderLongClickListener(MainActivity activity, Map.Entry folderEntry, GradientDrawable background, boolean selected, FrameLayout chipLayout, TextView label, int position) {
        this.activity = activity;
        this.folderEntry = folderEntry;
        this.background = background;
        this.selected = selected;
        this.chipLayout = chipLayout;
        this.label = label;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        HashSet seenIds = activity.seenIds;
        if (!activity.selectionMode) {
            activity.selectionMode = true;
            // The shared set is cleared first, so the new selection holds only this group's
            // message keys.
            seenIds.clear();
            for (Object item : MainActivity.filterNamedMessages((List) folderEntry.getValue())) {
                seenIds.add(activity.buildMessageKey2((MailMessage) item));
            }
            activity.refreshList();
        } else {
            // Once selection mode is on, a long press only toggles this group, using the selected
            // state captured when the row was built.
            activity.toggleMessageSelection((List) folderEntry.getValue(), background, selected, chipLayout, label, position);
        }
        // Returning true consumes the long press, so the view does not also perform a normal
        // click.
        return true;
    }
}
