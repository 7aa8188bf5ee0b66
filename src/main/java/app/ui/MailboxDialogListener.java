/*
 * Handles a click in one of several mailbox dialogs. The constant which, set at construction,
 * decides what the click means, and items holds that dialog's data. In some branches the clicked
 * index picks one entry of items, such as a job id, account key or sender. In others the index is
 * ignored and items is treated as a whole list of messages or account keys. Each branch reads or
 * updates shared activity fields and then hands off to activity methods or to further dialogs
 * whose buttons carry their own listeners.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import app.ui.AlertDialogFactory;

public final class MailboxDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    /**
     * Selects the branch in onClick: values 0 to 6 each have a case, and any other value shows an
     * info dialog for the clicked item.
     */
    public final int which;
    public final ArrayList items;

    public MailboxDialogListener(MainActivity activity, ArrayList items, int which) {
        this.which = which;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        switch (which) {
            case 0: {
                // items holds job ids here; getJob must return an entry, because every optString
                // below dereferences it without a null check.
                String jobId = (String) items.get(index);
                JSONObject entry = activity.accountManager.getJob(jobId);
                // The message text depends on the job state: one resource for paused, one for
                // uncertain, and a third for any other or missing state.
                AlertDialog.Builder builder = new StyledDialogBuilder(activity, activity).setTitle(entry.optString("subject")).setMessage(activity.getString("paused".equals(entry.optString("state")) ? 2131624390 : "uncertain".equals(entry.optString("state")) ? 2131624470 : 2131624468)).setNegativeButton(2131623988, new MenuClickListener(activity, 10)).setNeutralButton(2131624434, new MailActionClickListener(activity, jobId, 0));
                // Only a restored send job gets the MultiClickListener button, other jobs that are
                // not uncertain get the EntryClickListener one, and uncertain jobs get no positive
                // button.
                if ("restored".equals(entry.optString("state")) && "send".equals(entry.optString("kind"))) {
                    builder.setPositiveButton(2131624464, new MultiClickListener(3, activity, entry));
                } else if (!"uncertain".equals(entry.optString("state"))) {
                    builder.setPositiveButton(2131624462, new EntryClickListener(activity, jobId, entry, 1));
                }
                builder.show();
                break;
            }

            case 1: {
                // Messages are grouped per account key, and LinkedHashMap keeps keys in the order
                // their first message appears. accounts maps each key to the account record that
                // moveMessages needs.
                LinkedHashMap grouped = new LinkedHashMap();
                LinkedHashMap accounts = new LinkedHashMap();
                for (MailMessage msg : (ArrayList<MailMessage>) items) {
                    // In a multi-folder view each message finds its account through
                    // accountByMessage; otherwise every message belongs to the current account.
                    String key = activity.isMultiFolder() ? (String) activity.accountByMessage.get(msg) : activity.currentAccount2;
                    String[] account = key == null ? null : activity.accountManager.getAccount(key);
                    // One unresolved account returns before moveMessages, so nothing is moved when
                    // any message lacks an account.
                    if (account == null) {
                        Toast.makeText(activity, 2131623964, 1).show();
                        return;
                    }
                    ((List) grouped.computeIfAbsent(key, new FactoryFunction(22))).add(msg);
                    accounts.put(key, account);
                }
                // index is ignored here: every message in items is passed on with the
                // DELETE_FOREVER target.
                activity.moveMessages(grouped, accounts, "DELETE_FOREVER");
                break;
            }
            case 2: {
                String[] account = activity.accountManager.getAccount((String) items.get(index));
                if (account == null) {
                    Toast.makeText(activity, "Account non disponibile", 1).show();
                } else {
                    // Switching account resets the folder to ALL and clears the chat id before
                    // opening an empty compose screen.
                    activity.currentAccount2 = account[0];
                    activity.accountName2 = account[1];
                    activity.currentFolder = "ALL";
                    activity.currentChatId = "";
                    activity.openDraftOrCompose("", "", null);
                }
                break;
            }

            case 3:
                activity.loadAccount((String) items.get(index));
                break;

            case 4: {
                // Messages already in TRASH get DELETE_FOREVER while the rest go to TRASH; for
                // example two TRASH messages and one INBOX message give one call of each kind, and
                // an empty group makes no call.
                ArrayList trashMessages = new ArrayList();
                ArrayList remainingMessages = new ArrayList();
                for (MailMessage msg : (ArrayList<MailMessage>) items) {
                    if ("TRASH".equals(msg.folder)) {
                        trashMessages.add(msg);
                    } else {
                        remainingMessages.add(msg);
                    }
                }
                activity.dirtyViews.clear();
                activity.dirty = false;
                if (!remainingMessages.isEmpty()) {
                    activity.cacheMessages(activity.currentAccount2, activity.accountName2, "TRASH", remainingMessages);
                }
                if (!trashMessages.isEmpty()) {
                    activity.cacheMessages(activity.currentAccount2, activity.accountName2, "DELETE_FOREVER", trashMessages);
                }
                break;
            }
            case 5:
                // items holds account keys here; an empty list shows a toast and returns to the
                // account chooser instead of opening the editor.
                if (items.isEmpty()) {
                    Toast.makeText(activity, 2131624378, 1).show();
                    activity.showAccountChooser();
                } else {
                    // MainDialogListener case 2 later iterates this copy to delete signatures;
                    // only the first account's signature seeds the editor.
                    activity.accountList2 = new ArrayList(items);
                    JSONObject signature = activity.accountManager.getSignature((String) items.get(0));
                    LinearLayout layout = AlertDialogFactory.createVerticalLayout(activity, 1);
                    layout.setPadding(activity.dpToPx(16), activity.dpToPx(8), activity.dpToPx(16), activity.dpToPx(8));
                    layout.addView(activity.createTextView(13, activity.getString(2131624376, TextUtils.join(", ", items)), false));
                    activity.selectAllBox = new CheckBox(activity);
                    activity.selectAllBox.setText(2131624382);
                    activity.selectAllBox.setTextColor(activity.textColor2);
                    // Checked when there is no saved signature, or when it lacks an enabled field
                    // or has it set to true.
                    activity.selectAllBox.setChecked(signature == null || signature.optBoolean("enabled", true));
                    layout.addView(activity.selectAllBox);
                    layout.addView(activity.createTextView(12, activity.getString(2131624375), false));
                    String hint = activity.getString(2131624379);
                    RichPasteEditText bodyEditText = new RichPasteEditText(activity);
                    activity.styleEditText(bodyEditText, hint, false);
                    activity.bodyEditor = bodyEditText;
                    bodyEditText.setMinLines(6);
                    activity.bodyEditor.setMaxHeight(activity.dpToPx(420));
                    activity.bodyEditor.setText(signature != null ? MailUtil.htmlToSpannable(activity, signature.optString("body", ""), signature.optString("html", "")) : "");
                    ScrollView bodyScrollView = new ScrollView(activity);
                    bodyScrollView.addView(activity.bodyEditor);
                    layout.addView(bodyScrollView, new LinearLayout.LayoutParams(-1, activity.dpToPx(300)));
                    activity.addFormatToolbar(layout, activity.bodyEditor, new CacheCleanupTask(1), false);
                    layout.addView(activity.wrapClickable(AlertDialogFactory.createIconLabel(activity, 2131624374, new StringBuilder("\ud83d\uddbc\ufe0f  ")), new MailActionTask(activity, 0)));
                    // The positive button gets a no-op listener here and its real handler only
                    // after show, because getButton returns null until the dialog is shown.
                    // Setting the listener directly on the button view replaces the default one
                    // that would dismiss the dialog.
                    AlertDialog dlg = new StyledDialogBuilder(activity, activity).setTitle(2131624120).setView(layout).setNegativeButton(2131623988, new MainDialogListener(activity, 1)).setPositiveButton(2131624465, new NoOpClickListener()).setNeutralButton(2131624383, new MainDialogListener(activity, 2)).create();
                    dlg.show();
                    dlg.setCanceledOnTouchOutside(false);
                    activity.styleDialog(dlg);
                    dlg.getButton(-1).setOnClickListener(new DialogActionListener(activity, dlg, 2));
                }
                break;
            case 6: {
                String from = (String) items.get(index);
                // The chosen sender is shown as the message and passed to the positive action;
                // cancelling the dialog runs CancelHandler instead.
                AlertDialog dlg = new StyledDialogBuilder(activity, activity).setTitle(2131624320).setMessage(from).setNegativeButton(2131624032, new MainDialogListener(activity, 3)).setPositiveButton(2131624320, new MailActionClickListener(activity, from, 8)).setOnCancelListener(new CancelHandler(activity, 14)).create();
                dlg.show();
                activity.styleDialog(dlg);
                break;
            }
            default: {
                activity.showInfoDialog((String) items.get(index));
                break;
            }
        }
    }
}
