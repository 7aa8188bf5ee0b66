package app.ui;

import android.widget.Toast;

import com.rallavia.gurumail.R;

public final class MainMenuClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final com.rallavia.gurumail.MainActivity owner;

    public MainMenuClickListener(com.rallavia.gurumail.MainActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0: {
                com.rallavia.gurumail.MainActivity activity = owner;
                java.util.concurrent.ExecutorService backgroundExecutor3 = com.rallavia.gurumail.MainActivity.backgroundExecutor3;
                android.content.Intent picker = new android.content.Intent(android.content.Intent.ACTION_OPEN_DOCUMENT);
                picker.setType("*/*");
                picker.addCategory(android.content.Intent.CATEGORY_OPENABLE);
                picker.putExtra(android.content.Intent.EXTRA_ALLOW_MULTIPLE, true);
                picker.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION | android.content.Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                try {
                    activity.startActivityForResult(picker, 902);
                } catch (Exception ex) {
                    Toast.makeText(activity, "Nessuna app per scegliere file", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 1:
                owner.isOfflineLoaded = !owner.isOfflineLoaded;
                owner.expandedIds.clear();
                owner.showLocalDrafts();
                break;
            case 2: {
                com.rallavia.gurumail.MainActivity activity = owner;
                java.util.concurrent.ExecutorService backgroundExecutor3 = com.rallavia.gurumail.MainActivity.backgroundExecutor3;
                activity.authenticateBiometric(new app.ui.MainActionRunnable(activity, 13), new app.ui.CacheEvictionTask(1));
                break;
            }
            case 3:
                if (owner.messageListView != null) {
                    owner.messageListView.scrollTo(0, 0);
                    owner.updateScrollToTopVisibility();
                }
                break;
            case 4: {
                com.rallavia.gurumail.MainActivity activity = owner;
                java.util.concurrent.ExecutorService backgroundExecutor3 = com.rallavia.gurumail.MainActivity.backgroundExecutor3;
                activity.prepareTranslationEngine();
                break;
            }
            case 5: {
                com.rallavia.gurumail.MainActivity activity = owner;
                java.util.concurrent.ExecutorService backgroundExecutor3 = com.rallavia.gurumail.MainActivity.backgroundExecutor3;
                activity.openLink("https://mailvendor.example/", new app.ui.ActivityAction(activity, 18));
                break;
            }
            default: {
                com.rallavia.gurumail.MainActivity activity = owner;
                java.util.concurrent.ExecutorService backgroundExecutor3 = com.rallavia.gurumail.MainActivity.backgroundExecutor3;
                if (activity.isMultiFolder()) {
                    if (activity.accountEmail.isEmpty() && !activity.loadActiveAccount()) {
                        // No action.
                    } else if (activity.accountStore.listAccountAddresses().size() < 2) {
                        Toast.makeText(activity, R.string.add_two_accounts, Toast.LENGTH_SHORT).show();
                    } else {
                        activity.showFolderMenu(true);
                    }
                } else if (activity.accountEmail.isEmpty() && !activity.loadActiveAccount()) {
                    // No action.
                } else {
                    activity.showFolderMenu(false);
                }
                break;
            }
        }
    }
}
