package widget;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

public final class ListViewRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final ListView listView;

    public ListViewRunnable(MainActivity activity, int mode, ListView listView) {
        this.mode = mode;
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default:
                // Dialog list rows already laid out: theme text colour and typeface
                MainActivity activity = this.activity;
                int color = MainActivity.contrastingTextColor(activity.dialogColor);
                for (int i = 0; i < this.listView.getChildCount(); i++) {
                    View row = this.listView.getChildAt(i);
                    MainActivity.applyTextColor(row, color);
                    if (row instanceof TextView) {
                        activity.applyTypeface((TextView) row, false);
                    }
                }
                return;
        }
    }
}
