/*
 * Click listener that runs its stored Runnable once per click. Every mode value, listed or not,
 * reaches the same single run call, so mode does not change behavior.
 */
package app.ui;

import android.view.View;

import com.rallavia.gurumail.MainActivity;


public final class RunnableClickListener
implements View.OnClickListener {
    public final int mode;
    public final Runnable action;

    /**
     * The runnable is not checked here, so a null one throws on the first click.
     */
    public RunnableClickListener(int mode, Runnable runnable) {
        this.mode = mode;
        this.action = runnable;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        Runnable runnable = this.action;
        switch (mode) {
            default: {
                runnable.run();
                return;
            }
            case 2: {
                runnable.run();
                return;
            }
            case 1: {
                runnable.run();
                return;
            }
            case 3: {
                runnable.run();
                return;
            }
            case 4: {
                runnable.run();
                return;
            }
            case 0: 
        }
        runnable.run();
    }
}
