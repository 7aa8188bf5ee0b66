/*
 * Long-press handler for a grouped message row. If the activity's refreshing flag is off, the
 * first long press turns it on and fills pendingKeys with keys for the group's messages that pass
 * filterActiveAccounts, then posts a scroll update. Once the flag is on, each later long press
 * toggles the whole group's selection using the row's drawable, views, selected state and
 * position.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GroupLongClick implements View.OnLongClickListener {
    public final MainActivity activity;
    public final Map.Entry entry;
    public final GradientDrawable background;
    public final boolean selected;
    public final FrameLayout container;
    public final TextView label;
    public final int position;

    public GroupLongClick(MainActivity mainActivity, Map.Entry entry, GradientDrawable gradientDrawable, boolean selected, FrameLayout frameLayout, TextView textView, int position) {
        this.activity = mainActivity;
        this.entry = entry;
        this.background = gradientDrawable;
        this.selected = selected;
        this.container = frameLayout;
        this.label = textView;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        MainActivity mainActivity = this.activity;
        boolean refreshing = mainActivity.refreshing;
        Map.Entry entry = this.entry;
        if (!refreshing) {
            mainActivity.refreshing = true;
            // Clearing first means the set holds keys for this group only, not keys left over from
            // an earlier pass.
            mainActivity.pendingKeys.clear();
            for (MailMessage mailMessage : (ArrayList<MailMessage>) MainActivity.filterActiveAccounts((List) entry.getValue())) {
                mainActivity.pendingKeys.add(mainActivity.buildMessageKey(mailMessage));
            }
            mainActivity.postScrollUpdate();
        } else {
            mainActivity.toggleGroupSelection((List) entry.getValue(), this.background, this.selected, this.container, this.label, this.position);
        }
        // Returning true consumes the event on both paths, so the platform does not also deliver
        // an ordinary click.
        return true;
    }
}
