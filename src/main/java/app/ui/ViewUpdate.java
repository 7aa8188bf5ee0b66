package app.ui;

import com.rallavia.gurumail.MainActivity;

public final class ViewUpdate implements Runnable {
    public final int mode;
    public final SwipeScrollView view;

    public ViewUpdate(SwipeScrollView swipeScrollView, int i) {
        this.mode = i;
        this.view = swipeScrollView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MainActivity activity = this.view.activity;
                if (activity.busyLoading) {
                    if (activity.isMultiFolder()) {
                        activity.postScrollRestore();
                        return;
                    } else {
                        activity.postScrollUpdate();
                        return;
                    }
                }
                return;
            default:
                SwipeScrollView view = this.view;
                if (view.activity.busyLoading) {
                    view.activity.refreshCurrentView();
                } else if (!view.activity.activeRequestKey.isEmpty()) {
                    view.activity.busySync = false;
                    view.activity.refreshChat(null);
                } else {
                    view.activity.busySync = false;
                }
        }
    }
}
