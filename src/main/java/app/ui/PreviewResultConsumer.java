package app.ui;

import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.function.Consumer;

public final class PreviewResultConsumer implements Consumer {
    public final MainActivity activity;
    public final int version;
    public final MailMessage item;
    public final TextView titleView;
    public final TextView bodyView;
    public PreviewResultConsumer(int version, TextView titleView, TextView bodyView, MainActivity activity, MailMessage item) {
        this.activity = activity;
        this.version = version;
        this.item = item;
        this.titleView = titleView;
        this.bodyView = bodyView;
    }

    @Override
    public final void accept(Object text) {
        MainActivity activity = this.activity;
        int version = this.version;
        MailMessage item = this.item;
        TextView titleView = this.titleView;
        TextView bodyView = this.bodyView;
        String text2 = (String) text;
        if (activity.activeDownloads != version) return;
        MessageView v = activity.getOrCreateMessageView(item);
        if (v.cancelled) return;
        activity.identifyLanguage(item, titleView, bodyView, version, text2);
    }
}
