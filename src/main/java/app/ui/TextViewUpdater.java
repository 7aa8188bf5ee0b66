package app.ui;

import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.ExecutorService;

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
        ExecutorService executorService;
        int mode = this.mode;
        TextView textView = this.textView;
        switch (mode) {
            default: {
                executorService = MainActivity.backgroundExecutor3;
                if (!textView.isAttachedToWindow() || textView.getVisibility() != 0) return;
                textView.setEnabled(true);
                return;
            }
            case 0: 
        }
        executorService = MainActivity.backgroundExecutor3;
        textView.setText((CharSequence)"Impossibile caricare. Tocca per riprovare.");
    }
}
