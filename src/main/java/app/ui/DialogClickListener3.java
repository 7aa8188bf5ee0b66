/*
 * Handles clicks in several dialogs and views of the main activity, with kind choosing the
 * behaviour. The behaviours are: opening a delete confirmation, turning composer text into a link,
 * renaming a sticker, removing a folder from the sorting configuration, and switching a message
 * between its preview and full body. All three constructors fill the same untyped fields, so each
 * branch casts data, extraData, payload and view back to what its constructor stored. The third
 * constructor always sets kind 2. The branches read and change shared state owned by the activity,
 * such as the current account and folder.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;
import com.rallavia.gurumail.SortingRules;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DialogClickListener3 implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 to 3 each have their own case, and any other value takes
     * the preview/body toggle.
     */
    public final int kind;
    public final MainActivity activity;
    public final KeyEvent.Callback view;
    public final Object data;
    public final Object extraData;
    public final Object payload;

    /**
     * Stores the message in payload, which kind 0 and the default branch cast back to MailMessage.
     */
    public DialogClickListener3(MainActivity activity, KeyEvent.Callback view, Object data, Object extraData, MailMessage message, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
        this.data = data;
        this.extraData = extraData;
        this.payload = message;
    }

    /**
     * What payload holds depends on kind: kind 1 casts it to a Runnable and kind 3 to a String
     * array.
     */
    public DialogClickListener3(MainActivity activity, Object data, Object extraData, Object payload, AlertDialog view, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.data = data;
        this.extraData = extraData;
        this.payload = payload;
        this.view = view;
    }

    /**
     * Builds the rename listener. callbacks[0] runs after a successful rename, so the array must
     * hold at least one element.
     */
    public DialogClickListener3(MainActivity activity, String folder, EditText input, AlertDialog dialog, Runnable[] callbacks) {
        this.kind = 2;
        this.activity = activity;
        this.data = folder;
        this.extraData = input;
        this.view = dialog;
        this.payload = callbacks;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        Object message = this.payload;
        Object account = this.extraData;
        Object folder = this.data;
        KeyEvent.Callback dialog = this.view;
        // The same locals hold different objects per kind. For example, folder is a String in
        // kinds 0 and 3, the URL field in kind 1, and the expand button in the default branch.
        switch (kind) {
            case 0: {
                // Close the menu and ask for confirmation.
                activity.getClass();
                ((AlertDialog) dialog).dismiss();
                String name = (String) folder;
                String owner = (String) account;
                new AlertBuilder(activity, activity)
                        .setTitle(activity.getString(R.string.delete_account_y, name))
                        .setMessage(activity.getString(R.string.delete_all_folder_messages, activity.currentAccount2, owner))
                        .setNegativeButton(2131624032, null)
                        .setPositiveButton(R.string.confirm, new DialogClickListener5(activity, (MailMessage) message, name, owner))
                        .show();
                return;
            }
            case 1: {
                // Link the selection, or insert the URL as linked text when nothing is selected.
                activity.getClass();
                EditText input = (EditText) folder;
                String url = input.getText().toString().trim();
                // Only http and https links are accepted. Anything else leaves the dialog open
                // with an error on the field.
                if (!url.startsWith("https://") && !url.startsWith("http://")) input.setError(activity.getString(R.string.invalid_link_scheme));
                else {
                    RichPasteEditText editor = (RichPasteEditText) account;
                    // A missing selection (-1) is clamped to 0, and end is kept at or after start.
                    // For example, start 5 and end 3 give the range 5 to 5.
                    int start = Math.max(0, editor.getSelectionStart());
                    int end = Math.max(start, editor.getSelectionEnd());
                    Runnable refresh = (Runnable) message;
                    // With an empty selection, end is recomputed as start plus the URL length so
                    // the span covers the inserted text. For example, a 20-character URL at offset
                    // 4 is linked from 4 to 24.
                    if (start == end) {
                        MainActivity.insertTextAtCursor(editor, url, refresh);
                        end = start + url.length();
                    }
                    // SPAN_EXCLUSIVE_EXCLUSIVE means text typed later at either edge of the link
                    // is not added to it.
                    editor.getText().setSpan(new URLSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    refresh.run();
                    ((AlertDialog) dialog).dismiss();
                }
                return;
            }
            case 2: {
                // Apply the edited value; invalid input is reported on the field.
                String oldName = (String) folder;
                EditText editName = (EditText) account;
                AlertDialog dialog1 = (AlertDialog) dialog;
                Runnable[] callbacks = (Runnable[]) message;
                activity.getClass();
                try {
                    // Any exception from renameSticker keeps the dialog open and shows an error on
                    // the name field. dismiss and callbacks[0] run only when the rename succeeds.
                    MailUtil.renameSticker(activity.getSharedPreferences("appearance", Context.MODE_PRIVATE), oldName, editName.getText().toString());
                    dialog1.dismiss();
                    callbacks[0].run();
                } catch (Exception e) {
                    editName.setError(activity.getString(R.string.invalid_news_layout));
                }
                return;
            }
            case 3: {
                // Remove the folder and its rules from the sorting configuration.
                String folderName = (String) folder;
                AlertDialog dialog1 = (AlertDialog) dialog;
                activity.getClass();
                JSONObject accounts;
                JSONArray values;
                JSONArray rules;
                try {
                    // Loads the routing configuration keyed by folderName. Here account holds the
                    // name of the folder being removed.
                    accounts=activity.accountManager.loadRouting(folderName);
                    values=accounts.getJSONArray("folders");
                    rules=accounts.getJSONArray("rules");
                    JSONArray data = new JSONArray();
                    JSONArray newRules = new JSONArray();
                    // Keeps each folder name that is not exactly equal to the removed one, with a
                    // case-sensitive comparison. For example, ["Work","News"] with "News" removed
                    // leaves ["Work"].
                    for (int i = 0; i < values.length(); ++i) {
                        if (!((String) account).equals(values.getString(i))) data.put(values.getString(i));
                    }
                    // Drops every rule whose "folder" field equals the removed name and keeps all
                    // other rules in their order.
                    for (int i = 0; i < rules.length(); ++i) {
                        JSONObject rule = rules.getJSONObject(i);
                        if (!((String) account).equals(rule.optString("folder"))) newRules.put(rule);
                    }
                    // The edited configuration is a copy made through a toString round trip, so
                    // accounts stays unchanged if validateConfig throws.
                    JSONObject data2 = new JSONObject(accounts.toString());
                    data2.put("folders", data).put("rules", newRules);
                    SortingRules.validateConfig(data2);
                    String removed = SortingRules.folderPath((String) account);
                    // True only outside unified mode when the account (message[0]) and folder on
                    // screen match the ones being removed, ignoring case. It is computed before
                    // the task runs and passed to the UiTask.
                    boolean wasUngrouped = !activity.unifiedMode && activity.currentAccount2.equalsIgnoreCase(((String[]) message)[0]) && activity.currentFolder.equalsIgnoreCase(removed);
                    // The positive button is disabled while the removal runs. EnableButtonTask
                    // receives the same dialog as the last argument of showSendProgress.
                    dialog1.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    String[] payload3 = (String[]) message;
                    activity.showSendProgress(new FolderTask(activity, payload3, (String) account, folderName, data2, 1), new UiTask(3, activity, dialog1, folderName, wasUngrouped), null, new EnableButtonTask(dialog1, 1));
                    return;
                } catch (Exception error) {
                    // Failures while loading, editing or validating the JSON happen before the
                    // button is disabled, so the dialog stays usable after the error is shown.
                    activity.showError(error);
                    return;
                }
            }
            default: {
                // Toggle between the preview and the full message body.
                activity.getClass();
                TextView toggle = (TextView) dialog;
                // opening is true when the toggle view is hidden. Each click flips the toggle view
                // and the body to opposite visibility and swaps the button text.
                boolean opening = toggle.getVisibility() != View.VISIBLE;
                TextView button = (TextView) folder;
                // Only buttons tagged with a ViewTag record the new expanded state; others skip
                // this step.
                if (button.getTag() instanceof ViewTag) {
                    ((ViewTag) button.getTag()).expanded = opening;
                }
                toggle.setVisibility(opening ? View.VISIBLE : View.GONE);
                LinearLayout body = (LinearLayout) account;
                // The full body is rendered only the first time it becomes visible, while it has
                // no children. Later clicks just change its visibility.
                if (!opening && body.getChildCount() == 0) activity.renderMessageBody(body, (MailMessage) message);
                body.setVisibility(opening ? View.GONE : View.VISIBLE);
                button.setText(opening ? R.string.show_less : R.string.view_more);
                return;
            }
        }
    }
}
