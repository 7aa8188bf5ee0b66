/*
 * Lets the children of a LinearLayout be reordered by drag and drop, and saves the new order. Each
 * child is expected to carry its quick-reply JSONObject as its view tag. After a drop moves the
 * dragged view, the tags are read back in child order and passed to the activity's
 * saveQuickReplies, so the saved list follows the on-screen order. The dragged view has to arrive
 * as the drag's local state for a drop to move anything.
 */
package app.ui;

import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rallavia.gurumail.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DragReorderListener implements View.OnDragListener {
    public final LinearLayout container;

    public final MainActivity activity;

    public DragReorderListener(MainActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.container = layout;
    }

    @Override
    public final boolean onDrag(View v, DragEvent event) {
        MainActivity activity = this.activity;
        int action = event.getAction();
        // ACTION_DRAG_STARTED: returning false for a drag without a text/plain clip means this
        // view gets no further events for that drag.
        if (action == 1) {
            if (event.getClipDescription() == null || !event.getClipDescription().hasMimeType("text/plain")) {
                return false;
            } else {
                return true;
            }
        } else if (event.getAction() == 5) {
            // ACTION_DRAG_ENTERED dims the hovered target; the exited, drop and ended branches
            // restore full opacity.
            v.setAlpha(0.65F);
            return true;
        } else if (event.getAction() == 6) {
            v.setAlpha(1.0F);
            return true;
        } else if (event.getAction() == 3) {
            v.setAlpha(1.0F);
            ViewGroup container;
            Object localObject = event.getLocalState();
            // A drop of something other than a view, or of a view onto itself, is consumed without
            // change.
            if (!(localObject instanceof View) || localObject == v) {
                return true;
            } else {
                int to;
                int from;
                View dragged = (View) localObject;
                container = this.container;
                from = container.indexOfChild(dragged);
                to = container.indexOfChild(v);
                // With children A,B,C,D, dropping A on C gives from 0 and to 2; removing A leaves
                // B,C,D and inserting at 2 gives B,C,A,D, so a downward move lands after the
                // target. Dropping D on B gives A,D,B,C.
                if (from >= 0 && to >= 0 && from != to) {
                    container.removeViewAt(from);
                    container.addView(dragged, to, (LinearLayout.LayoutParams) v.getLayoutParams());
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < container.getChildCount(); i++) {
                        Object tag = container.getChildAt(i).getTag();
                        // Children without a JSONObject tag are left out of the saved list.
                        if (tag instanceof JSONObject) {
                            array.put(tag);
                        }
                    }
                    activity.saveQuickReplies(array);
                    return true;
                }
                return true;
            }
        } else if (event.getAction() == 4) {
            v.setAlpha(1.0F);
            return true;
        } else {
            return true;
        }
    }
}
