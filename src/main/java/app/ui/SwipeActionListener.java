/*
 * Mirrors one checkbox into a shared boolean array and refuses a new selection when too many
 * entries are already set.
 */
package app.ui;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

public final class SwipeActionListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final boolean[] flags;
    public final int index;

    public SwipeActionListener(MainActivity activity, boolean[] flags, int index) {
        this.activity = activity;
        this.flags = flags;
        this.index = index;
    }

    @Override
    public final void onCheckedChanged(CompoundButton v, boolean checked) {
        if (checked) {
            // The count is taken before flags[index] is written. With five entries set a new one
            // is accepted, giving six; with six set it is refused.
            int count = 0;
            for (int i = 0; i < flags.length; i++) {
                if (flags[i]) {
                    count++;
                }
            }
            // Too many swipe actions selected: undo this selection
            if (count > 5) {
                // Both the array and the checkbox are reverted; setChecked(false) may call this
                // listener again with false, which only stores false.
                flags[index] = false;
                v.setChecked(false);
                Toast.makeText(activity, R.string.swipe_action_limit, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        flags[index] = checked;
    }
}
