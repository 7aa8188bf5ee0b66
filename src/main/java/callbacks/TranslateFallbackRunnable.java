package callbacks;

import android.widget.TextView;

import app.ui.MailMessage;

import com.rallavia.gurumail.MainActivity;

public final class TranslateFallbackRunnable implements Runnable {
    public final MainActivity activity;
    public final MailMessage message;
    public final String targetLanguage;
    public final String text;
    public final TextView view;
    public final int part;

    public TranslateFallbackRunnable(MainActivity activity, MailMessage message, String targetLanguage, String text,
            TextView view, int part) {
        this.activity = activity;
        this.message = message;
        this.targetLanguage = targetLanguage;
        this.text = text;
        this.view = view;
        this.part = part;
    }

    @Override
    public final void run() {
        // translateInto could not get the translation engine: the body stays in its original language
        TextView view = this.view;
        if (view.isAttachedToWindow()) {
            view.setText(this.text);
        }
    }
}
