package translation;

import android.view.View;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;

// Result of preparing the offline translation engine (androidx.emoji2.text.l_2 mode 17), run on the main thread
public final class EnginePreparedCallback implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final Exception error;

    public EnginePreparedCallback(MainActivity activity, int requestId) {
        this.activity = activity;
        this.requestId = requestId;
        this.error = null;
    }

    public EnginePreparedCallback(EnginePreparedCallback request, Exception error) {
        this.activity = request.activity;
        this.requestId = request.requestId;
        this.error = error;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        if (this.requestId != activity.translationRequestId) {
            return;
        }
        activity.translationPreparing = false;
        activity.downloadState = null;
        if (activity.loadingBar != null) {
            activity.loadingBar.setVisibility(View.GONE);
        }
        if (this.error == null) {
            if (activity.activeDialog2 != null && activity.activeDialog2.isShowing()) {
                activity.activeDialog2.dismiss();
            }
            ArrayList pending = new ArrayList(activity.listeners);
            activity.listeners.clear();
            activity.deferredCallbacks.clear();
            for (Object task : pending) {
                ((Runnable) task).run();
            }
            return;
        }
        if (activity.titleView != null) {
            String message = this.error.getMessage();
            activity.titleView.setText(message == null || message.isEmpty()
                    ? activity.getString(R.string.translation_engine_unavailable) : message);
        }
        if (activity.actionButton != null) {
            activity.actionButton.setVisibility(View.VISIBLE);
        }
    }
}
