package app.ui;

import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;


public final class TextViewUpdater
implements Runnable {
    public final int mode;
    public final TextView textView;

    public TextViewUpdater(TextView textView, int mode) {
        this.mode = mode;
        this.textView = textView;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        TextView textView = this.textView;
        switch (mode) {
            default: {
                if (!textView.isAttachedToWindow() || textView.getVisibility() != 0) return;
                textView.setEnabled(true);
                return;
            }
            case 0: 
        }
        // Mode 0 shows a fixed message saying loading failed and inviting a tap to retry. Any
        // other mode re-enables the view, but only while it is attached to a window and visible,
        // where 0 is View.VISIBLE.
        textView.setText((CharSequence)"Impossibile caricare. Tocca per riprovare.");
    }
}
