/*
 * Handles clicks on main-screen controls, with the action code choosing the branch. Code 0 opens
 * the system document picker for attachments and code 1 toggles the drafts view and redraws it.
 * Code 2 scrolls the mail list to the top and code 3 opens an external page. Any other code opens
 * the folder dialog once an account is active.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.concurrent.ExecutorService;

// delegate: View.OnClickListener
public final class MailClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MailClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity a = activity;
        switch (action) {
            case 0: {
                ExecutorService ignoredNetExecutor = MainActivity.backgroundExecutor3;
                // Selezione di uno o più file da allegare.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                // If no app can handle the picker, starting it throws and a toast is shown
                // instead.
                try { a.startActivityForResult(intent, 902); }
                catch (Exception e) { Toast.makeText(a, "Nessuna app per scegliere file", Toast.LENGTH_LONG).show(); }
                break;
            }
            case 1: {
                a.drafting = !a.drafting;
                // Expanded groups are cleared so the redrawn list starts collapsed.
                a.expandedGroups.clear();
                a.showDrafts();
                break;
            }
            case 2: {
                ScrollView scroll = a.mailStore;
                // The scroll view can be null, and then the click does nothing.
                if (scroll != null) { scroll.scrollTo(0, 0); a.updateScrollTopVisibility(); }
                break;
            }
            case 3: {
                ExecutorService ignoredNetExecutor = MainActivity.backgroundExecutor3;
                a.openUrl("https://vendor.example/", new ActivityTask(a, 16));
                break;
            }
            default: {
                ExecutorService ignoredNetExecutor = MainActivity.backgroundExecutor3;
                if (a.isMultiFolder()) {
                    // An account counts as active when currentAccount2 is set or loadActiveAccount
                    // succeeds; otherwise the click does nothing.
                    if (!a.currentAccount2.isEmpty() || a.loadActiveAccount()) {
                        // In multi-folder mode the dialog needs at least two configured accounts;
                        // with fewer, only a toast is shown.
                        if (a.accountManager.getAccounts().size() < 2) {
                            Toast.makeText(a, R.string.compose_select_account, Toast.LENGTH_SHORT).show();
                        } else {
                            a.showFolderDialog(true);
                        }
                    }
                } else if (!a.currentAccount2.isEmpty() || a.loadActiveAccount()) {
                    a.showFolderDialog(false);
                }
                break;
            }
        }
    }
}
