/*
 * Handles a tap in an account-choice dialog, in one of two modes set at construction. Mode 0
 * switches the activity to the tapped account. It loads the stored credentials, keeps the current
 * folder if the new account still has it, resets multi-account and message state, and reloads the
 * local mailbox. Any other mode saves the list as the account set for the unified view and reloads
 * it when that view is showing. onDone runs after every outcome of the second mode.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;
import com.rallavia.gurumail.SortingRules;

import java.util.ArrayList;

public final class AccountSelectListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public final ArrayList accounts;
    public final Runnable onDone;

    public AccountSelectListener(MainActivity activity, ArrayList accounts, Runnable onDone, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.accounts = accounts;
        this.onDone = onDone;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        Runnable onDone = this.onDone;
        ArrayList accounts = this.accounts;
        MainActivity activity = this.activity;
        switch (mode){
            case 0:
                // The tapped list entry is the key for loadAccount. Index 0 of the result is used
                // as the email and index 1 as the display name. A null result means no credentials
                // are stored.
                String[] account = activity.accountStore.loadAccount((String) accounts.get(which));
                if (account == null) {
                    Toast.makeText(activity, "Credenziali non disponibili: aggiungi di nuovo l’account", Toast.LENGTH_LONG).show();
                    // On this failure path, onDone runs only when attachmentsReady is set. The
                    // success path never calls it.
                    if (activity.attachmentsReady) onDone.run();
                } else {
                    // In the multi-folder view the folder value carries six leading characters
                    // that are stripped. For example, an 11-character value keeps its last 5
                    // characters.
                    String folderId = activity.isMultiFolder()
                            ? activity.currentFolder2.substring(6)
                            : activity.currentFolder2;
                    // A custom folder is looked up without its first seven characters among the
                    // new account's saved folders. If the account lacks it, the view falls back to
                    // INBOX so it does not open a folder the account doesn't have.
                    if (SortingRules.isCustomFolder(folderId)
                            && !SortingRules.loadFolders(activity.accountStore, account[0]).contains(folderId.substring(7))) {
                        folderId = "INBOX";
                    }
                    // History is pushed only when the account really changes (emails compared
                    // ignoring case) or when leaving the multi-folder view. Reselecting the same
                    // account adds no entry.
                    if (!account[0].equalsIgnoreCase(activity.accountEmail) || activity.isMultiFolder()) {
                        activity.pushFolderHistory();
                    }
                    activity.clearLoginDrafts();
                    activity.multiAccount = false;
                    activity.multiAccountMode = false;
                    activity.pendingItems.clear();
                    activity.messageAccounts.clear();
                    activity.accountEmail = account[0];
                    activity.accountName = account[1];
                    // The new account is persisted before the folder is set. activeAccountKey is
                    // cleared and messageList is replaced with a fresh list, so messages from the
                    // old account are not shown before loadLocalMailbox fills it.
                    activity.accountStore.setActiveAccount(activity.accountEmail);
                    activity.currentFolder2 = folderId;
                    activity.activeAccountKey = "";
                    activity.messageList = new ArrayList<>();
                    activity.notificationRequested = false;
                    activity.loadLocalMailbox();
                }
                break;
            default:
                // An empty selection is rejected with a toast and nothing is saved, but onDone
                // still runs.
                if (accounts.isEmpty()) {
                    Toast.makeText(activity, R.string.choose_one_account, Toast.LENGTH_LONG).show();
                    onDone.run();
                } else {
                    activity.accountStore.saveUnifiedAccounts(accounts);
                    // The saved set is reloaded here only if the unified view is on screen.
                    // Otherwise nothing is refreshed.
                    if (activity.isMultiFolder()) activity.reloadMessages();
                    onDone.run();
                }
                break;
        }
    }
}
