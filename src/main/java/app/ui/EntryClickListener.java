package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class EntryClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final ListItemView row;
    public final Map.Entry entry;
    public final GradientDrawable background;
    public final boolean flag;
    public final FrameLayout container;
    public final TextView label;
    public final int position;
    public final MailMessage message;

    public EntryClickListener(MainActivity activity, ListItemView listItemView, Map.Entry entry, GradientDrawable gradientDrawable, boolean z, FrameLayout frameLayout, TextView textView, int i, MailMessage mailMessage) {
        this.activity = activity;
        this.row = listItemView;
        this.entry = entry;
        this.background = gradientDrawable;
        this.flag = z;
        this.container = frameLayout;
        this.label = textView;
        this.position = i;
        this.message = mailMessage;
    }

    @Override
    public final void onClick(View view) {
        ExecutorService executorService = MainActivity.backgroundExecutor3;
        MainActivity activity = this.activity;
        activity.getClass();
        if (this.row.getTranslationX() < (-this.row.activity.dpToPx(1))) {
            this.row.animateReveal(false);
        } else if (activity.refreshing) {
            activity.expandGroup((java.util.List)this.entry.getValue(), this.background, this.flag, this.container, this.label, this.position);
        } else {
            activity.loadMessageThread(this.message, (java.util.List)this.entry.getValue());
        }
    }
}
