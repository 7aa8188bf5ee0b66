/*
 * Reacts to a state change on a list view's activity. Mode 0 acts only once attachments are ready.
 * Any other mode reloads when attachments are ready; otherwise it clears the second loading flag
 * and, if status text is present, also refreshes the chat.
 */
package app.ui;

public final class StateResetTask implements Runnable {
    public final int mode;
    public final MessageListView owner;

    public StateResetTask(MessageListView activityHolder, int n) {
        this.mode = n;
        this.owner = activityHolder;
    }

    @Override
    public final void run() {
        final int mode = this.mode;
        final MessageListView owner = this.owner;
        switch (mode) {
            case 0: {
                if (owner.activity.attachmentsReady) {
                    // A multi-folder view restores its scroll position and reloads, while a
                    // single-folder view only refreshes.
                    if (owner.activity.isMultiFolder()) {
                        owner.activity.restoreScrollAndReload();
                        return;
                    }
                    owner.activity.refreshList();
                }
                return;
            }
            default: {
                if (owner.activity.attachmentsReady) {
                    owner.activity.reloadCurrent();
                    return;
                }
                if (!owner.activity.currentStatusText.isEmpty()) {
                    owner.activity.isLoading2 = false;
                    owner.activity.refreshChat(null);
                    return;
                }
                owner.activity.isLoading2 = false;
            }
        }
    }
}
