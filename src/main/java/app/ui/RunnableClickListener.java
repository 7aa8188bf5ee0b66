package app.ui;

import android.view.View;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.ExecutorService;

public final class RunnableClickListener
implements View.OnClickListener {
    public final int mode;
    public final Runnable action;

    public RunnableClickListener(int mode, Runnable runnable) {
        this.mode = mode;
        this.action = runnable;
    }

    @Override
    public final void onClick(View view) {
        ExecutorService executorService;
        int mode = this.mode;
        Runnable runnable = this.action;
        switch (mode) {
            default: {
                executorService = MainActivity.backgroundExecutor3;
                runnable.run();
                return;
            }
            case 2: {
                executorService = MainActivity.backgroundExecutor3;
                runnable.run();
                return;
            }
            case 1: {
                executorService = MainActivity.backgroundExecutor3;
                runnable.run();
                return;
            }
            case 3: {
                executorService = MainActivity.backgroundExecutor3;
                runnable.run();
                return;
            }
            case 4: {
                executorService = MainActivity.backgroundExecutor3;
                runnable.run();
                return;
            }
            case 0: 
        }
        executorService = MainActivity.backgroundExecutor3;
        runnable.run();
    }
}
