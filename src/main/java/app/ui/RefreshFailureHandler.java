/*
 * Runnable that ends a failed mail refresh on the activity. It does nothing unless its requestId
 * still equals the activity's lastRefreshTime, so a superseded refresh leaves the UI alone.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

public final class RefreshFailureHandler
implements Runnable {
    public final MainActivity activity;
    public final String folderName;
    public final long requestId;
    public final long uid;
    public final View view;

    public RefreshFailureHandler(MainActivity mainActivity, long requestId, View view, String folderName, long uid) {
        this.activity = mainActivity;
        this.requestId = requestId;
        this.view = view;
        this.folderName = folderName;
        this.uid = uid;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        long requestId = this.requestId;
        View view = this.view;
        String folderName = this.folderName;
        long uid = this.uid;
        if (requestId != mainActivity.lastRefreshTime) {
            return;
        }
        if (requestId == mainActivity.lastRefreshTime) {
            // Dismisses and clears the loading dialog, then resets the pending folder, stops the
            // spinner and re-enables the given view.
            Dialog dialog = mainActivity.loadingDialog;
            if (dialog != null) {
                dialog.dismiss();
                mainActivity.loadingDialog = null;
            }
        }
        mainActivity.pendingFolder = "";
        mainActivity.stopSpinner();
        mainActivity.setViewsEnabled(view);
        // The earlier message list is resubmitted and the failure toast shown only when the folder
        // text and foreground sequence still match the ones this refresh started with.
        if (folderName.equals(mainActivity.currentStatusText) && uid == mainActivity.foregroundSeq) {
            mainActivity.submitMessages(mainActivity.pendingMessages);
            Toast.makeText(mainActivity, R.string.mail_refresh_failed, Toast.LENGTH_LONG).show();
            return;
        }
    }
}
