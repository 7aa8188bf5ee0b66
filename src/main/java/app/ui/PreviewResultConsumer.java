/*
 * Receives the text produced for a message preview and passes it to translateMessage with the two
 * TextViews it was made for. This happens only if the list generation has not changed since the
 * request and the message's state holder does not have flag set.
 */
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
        // loadGeneration moves on when the list reloads. A preview finishing after that would
        // write into views that may now show another message, so it is dropped.
        if (activity.loadGeneration != version) return;
        ChatViewHolder v = activity.resolveAccountState(item);
        if (v.flag) return;
        activity.translateMessage(item, titleView, bodyView, version, text2);
    }
}
