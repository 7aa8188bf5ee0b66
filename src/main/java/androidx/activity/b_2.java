package androidx.activity;

import android.media.ToneGenerator;

import app.ui.CollapsibleTextWatcher;
import app.ui.SlidingPanel;

public final class b_2 implements Runnable {
    public final int mode;
    public final Object target;

    public b_2(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 7:
                ((CollapsibleTextWatcher) this.target).checkVisibility();
                return;
            case 8:
                // Swiped far enough: keep the row's actions open
                ((SlidingPanel) this.target).setExpanded(true);
                return;
            default:
                ((ToneGenerator) this.target).release();
                return;
        }
    }
}
