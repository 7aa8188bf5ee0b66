/*
 * Runnable whose target type depends on mode. Modes 0 and 1 cast the target to a ScrollView and
 * scroll it vertically to value. Any other mode casts it to a TtsManager and treats value 0 as
 * ready.
 */
package app.ui;

import android.widget.ScrollView;

import com.rallavia.gurumail.MainActivity;


public final class ScrollOrLoadRunnable
implements Runnable {
    public final int mode;
    public final int value;
    public final Object target;

    public ScrollOrLoadRunnable(Object target, int value, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int value = this.value;
        Object target = this.target;
        switch (mode) {
            case 0: {
                // A target of the wrong type for its mode throws ClassCastException.
                ScrollView scrollView = (ScrollView)target;
                scrollView.scrollTo(0, value);
                return;
            }
            case 1: {
                ScrollView scrollView = (ScrollView)target;
                scrollView.scrollTo(0, value);
                return;
            }
            default: {
                TtsManager ttsManager = (TtsManager)target;
                // Nothing happens while the manager is paused. Otherwise it is marked speaking,
                // finishes with code 1 on any nonzero value, and sets up the voice only when a
                // callback exists.
                boolean notPaused = !ttsManager.paused;
                if (!notPaused) return;
                ttsManager.speaking = true;
                boolean ready = value == 0;
                ttsManager.ready = ready;
                if (!ready) {
                    ttsManager.finish(1);
                    return;
                }
                if (ttsManager.callback == null) return;
                ttsManager.setupVoice();
                return;
            }
        }
    }
}
