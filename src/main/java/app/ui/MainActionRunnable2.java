/*
 * Main-activity actions selected by an integer code. They open unified or custom multi-account
 * mailboxes, show alerts for failed logins, turn notifications back on for an address, switch
 * folders and show routing menus, rules and rule folder menus. Other actions ask for a new routing
 * folder name or filter the message list to the active account. Each action reads the single
 * string value in its own way: as a mailbox suffix, an error message, an email address, a folder
 * or a routing argument.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MainActionRunnable2 implements Runnable {
    public final int action;

    public final String value;

    public final MainActivity activity;

    public MainActionRunnable2(MainActivity activity, String value, int action) {
        this.action = action;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        int action = this.action;
        String value = this.value;
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                // With no unified accounts configured, the selection dialog is shown instead of
                // switching, with ActivityAction 18 passed to it.
                if (activity.accountStore.listUnifiedAccounts().isEmpty()) {
                    activity.showUnifiedSelectionDialog(new ActivityAction(activity, 18));
                    return;
                }
                // Action 0 resets paging before switching; action 5 switches to the same
                // MULTI_CUSTOM mailbox without the unified-account check and without the reset.
                activity.resetPagingState();
                activity.switchMailbox("MULTI_CUSTOM:" + value, true);
                return;
            case 1:
                activity.getClass();
                new ActivityAlertBuilder(activity, activity)
                        .setTitle("Accesso non completato")
                        .setMessage(value != null
                                ? value
                                : "Il provider non ha completato l’accesso.")
                        .setPositiveButton("OK", null)
                        .show();
                return;
            case 2:
                activity.getSharedPreferences("notification_settings", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("notifications_off_" + value.toLowerCase(Locale.ROOT), false)
                        .putBoolean("notifications_explicit_off", false)
                        .apply();
                Toast.makeText(activity, R.string.notification_setup_enabled, Toast.LENGTH_LONG).show();
                return;
            case 3:
                if (activity.accountStore.listUnifiedAccounts().isEmpty()) {
                    activity.showUnifiedSelectionDialog(new ActivityAction(activity, 18));
                    return;
                }
                // In a multi folder or multi-account view the activity switches directly to MULTI_
                // plus value; otherwise openMultiFolder takes over.
                if (activity.isMultiFolder() || activity.multiAccountMode) {
                    activity.switchMailbox("MULTI_" + value, true);
                    return;
                }
                activity.openMultiFolder(value);
                return;
            case 4:
                activity.switchFolder(value);
                return;
            case 5:
                activity.getClass();
                activity.switchMailbox("MULTI_CUSTOM:" + value, true);
                return;
            case 6:
                // The login screen is shown first, so the failure alert appears on top of it.
                activity.showLoginScreen();
                new ActivityAlertBuilder(activity, activity)
                        .setTitle("Accesso non riuscito")
                        .setMessage(value)
                        .setPositiveButton("OK", null)
                        .show();
                return;
            case 7:
                activity.showRoutingMenu(value);
                return;
            case 8:
                EditText text = activity.createField(activity.getString(R.string.routing_name));
                // The back button uses MailActionClickListener 5, and save is bound after show so
                // that pressing it does not close the dialog by itself.
                AlertDialog dialog = new ActivityAlertBuilder(activity, activity).setTitle(R.string.routing_create).setView(text).setNegativeButton(R.string.back, new MailActionClickListener(activity, this.value, 5)).setPositiveButton(R.string.tool_save, null).create();
                dialog.show();
                // Stops a tap outside the dialog from dismissing it while a name is being typed.
                dialog.setCanceledOnTouchOutside(false);
                activity.styleDialog(dialog);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new StickerActionListener(activity, text, this.value, dialog, 2));
                return;
            case 9:
                activity.showRoutingRules(value);
                return;
            case 10:
                activity.showRuleFolderMenu(value);
                return;
            // Actions 7, 11 and 12 all open the routing menu for value.
            case 11:
                activity.showRoutingMenu(value);
                return;
            case 12:
                activity.showRoutingMenu(value);
                return;
            default:
                activity.getClass();
                // Every action code not listed above lands here. With an empty value or no active
                // account the full mailbox list is redrawn; otherwise only messages whose address
                // equals the active account, ignoring case, are kept. The value is checked only
                // for emptiness.
                if (value.isEmpty() || activity.activeAccountKey.isEmpty()) {
                    activity.renderMailboxList();
                    return;
                }
                ArrayList list = new ArrayList();
                for (MailMessage message : (List<MailMessage>) activity.messageList) {
                    if (activity.activeAccountKey.equalsIgnoreCase(message.address)) {
                        list.add(message);
                    }
                }
                // When no message matches, the full list is redrawn rather than an empty one.
                if (list.isEmpty()) {
                    activity.renderMailboxList();
                    return;
                } else {
                    activity.renderList(list);
                    return;
                }
        }
    }
}
