package app.mail.worker;

import android.app.ProgressDialog;

import app.ui.AiClient;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class UiCallback implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final AiClient client;
    public final ProgressDialog progress;
    public final AtomicBoolean cancelled;
    public final Exception error;

    public UiCallback(MainActivity activity, AiClient client, ProgressDialog progress, AtomicBoolean cancelled, Exception error, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.client = client;
        this.progress = progress;
        this.cancelled = cancelled;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                // Gemini conversation summary failed
                MainActivity activity = this.activity;
                activity.activeTasks.remove(this.client);
                this.progress.dismiss();
                if (!this.cancelled.get() && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.showGeminiError(this.error);
                }
                return;
            }
        }
    }
}
