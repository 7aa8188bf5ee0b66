package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.function.IntFunction;

public final class StringArrayFactory
implements IntFunction {
    public final int mode;

    public StringArrayFactory(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(int length) {
        switch (this.mode) {
            default: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                return new String[length];
            }
            case 2: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                return new String[length];
            }
            case 1: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                return new String[length];
            }
            case 0: 
        }
        ExecutorService executorService = MainActivity.backgroundExecutor3;
        return new String[length];
    }
}
