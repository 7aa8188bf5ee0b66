/*
 * Runnable whose mode picks one of two follow-ups to a load. Each follow-up acts only while values
 * captured at construction still match the activity's state.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;

public final class RefreshTask implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final String account;
    public final ArrayList items;
    public final int mode;

    public RefreshTask(MainActivity activity, int requestId, String account, ArrayList items, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.requestId = requestId;
        this.account = account;
        this.items = items;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                activity.updateUnloadedAccounts();
                // Unloaded accounts are always updated first. Scroll is restored only when
                // requestId is at least 2, loading is under way, account equals currentFolder, and
                // items equals getUnifiedAccounts element by element.
                if (requestId >= 2 && activity.busyLoading) {
                    String currentAccountEmail = activity.currentFolder;
                    if (account.equals(currentAccountEmail)) {
                        ArrayList currentUnifiedMessages = activity.accountManager.getUnifiedAccounts();
                        if (items.equals(currentUnifiedMessages)) {
                            activity.postScrollRestore();
                        }
                    }
                }
                break;
            }
            default: {
                // Applies only while activeDownloads still equals the captured request id; a task
                // built with 3 does nothing once the field holds 4.
                if (activity.activeDownloads == requestId) {
                    activity.markMessagesOpened(items, account);
                }
                break;
            }
        }
    }
}
