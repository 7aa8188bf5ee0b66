/*
 * Dialog click handler whose behaviour is fixed by mode. In mode 0 the clicked index picks an
 * entry of items, and the activity switches to that account. It keeps the current folder where the
 * new account allows it, resets per-account view state and reloads the local mailbox. In any other
 * mode, items is the whole selection: it is saved as the unified account set and onDone always
 * runs afterwards.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.SortingRules;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public final class AccountSwitchListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final ArrayList<String> items;
    public final Runnable onDone;

    public AccountSwitchListener(MainActivity activity, ArrayList<String> items, Runnable onDone, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
        this.onDone = onDone;
    }

    @Override
    public void onClick(DialogInterface dialog, int clickedButton) {
        Runnable onDone = this.onDone;
        ArrayList<String> selected = items;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                // Element 0 of the returned array serves as the account key and element 1 as the
                // display name. A null result means no stored credentials for that entry.
                String[] account = activity.accountManager.getAccount(selected.get(clickedButton));
                if (account == null) {
                    Toast.makeText(activity, "Credenziali non disponibili: aggiungi di nuovo l’account", 1).show();
                    // This is the only place mode 0 runs onDone, and only while a load is in
                    // progress. A successful switch never calls it.
                    if (activity.busyLoading) onDone.run();
                    break;
                }
                // In a multi-folder view the first six characters of the folder name are dropped,
                // leaving the folder to carry over to the new account.
                String preservedFolder = activity.isMultiFolder() ? activity.currentFolder.substring(6) : activity.currentFolder;
                if (SortingRules.isSortingFolder(preservedFolder)) {
                    // For sorting folders, the first seven characters are dropped to get the
                    // custom folder name. If the target account has no folder of that name, the
                    // view falls back to INBOX.
                    String customFolder = preservedFolder.substring(7);
                    ArrayList<String> availableFolders = SortingRules.getFolderNames(activity.accountManager, account[0]);
                    if (!availableFolders.contains(customFolder)) preservedFolder = "INBOX";
                }
                boolean accountChanged = !account[0].equalsIgnoreCase(activity.currentAccount2);
                // History is pushed while the old account and folder are still set. Reselecting
                // the same account from a single-folder view pushes nothing.
                if (accountChanged || activity.isMultiFolder()) activity.pushHistory();
                activity.clearLoginDraft();
                activity.accountFound = false;
                activity.unifiedMode = false;
                // Both the message list and the message-to-account index are emptied before the
                // account fields change and loadLocalMailbox runs.
                activity.allMessages.clear();
                activity.accountByMessage.clear();
                activity.currentAccount2 = account[0];
                activity.accountName2 = account[1];
                activity.accountManager.setActiveAccount(account[0]);
                activity.currentFolder = preservedFolder;
                activity.currentChatId = "";
                activity.visibleMessages = new ArrayList<>();
                activity.isMultiSelect = false;
                activity.loadLocalMailbox();
                break;
            }
            default: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                // An empty selection is not saved; the user gets a message and onDone still runs.
                if (selected.isEmpty()) {
                    Toast.makeText(activity, 2131624039, 1).show();
                    onDone.run();
                    break;
                }
                activity.accountManager.saveUnifiedAccounts(selected);
                if (activity.isMultiFolder()) activity.refreshUnifiedList();
                onDone.run();
                break;
            }
        }
    }
}
