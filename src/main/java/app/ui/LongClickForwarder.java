package app.ui;

import android.view.View;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.ExecutorService;

public final class LongClickForwarder implements android.view.View.OnLongClickListener {
    public final SwipeRevealLayout inner;


    public LongClickForwarder(SwipeRevealLayout swipeRevealLayout) {
        this.inner = swipeRevealLayout;
    }

    @Override
    public final boolean onLongClick(View view) {
        ExecutorService executorService = MainActivity.executor;
        return this.inner.performLongClick();
    }
}
