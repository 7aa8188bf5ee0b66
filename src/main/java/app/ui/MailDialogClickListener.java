/*
 * Handles the positive button of four different dialogs, chosen by mode. Mode 0 saves the
 * swipe-action choices and reopens the customize menu. Mode 1 builds a folder-move task and passes
 * it to the quick-replies dialog. Mode 2 renders the checked saved mails and inserts them at the
 * cursor of an edit field. Any other mode saves per-folder notification flags and may reschedule
 * mail watching. The three generic slots, data, first and second, are cast differently in each
 * mode.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.rallavia.gurumail.MailWatch;
import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import mail.work.FolderMoveTask;

public final class MailDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Serializable data;
    public final Object first;
    public final Object second;

    /**
     * Convenience constructor that fixes mode 2, the insert-selected-mails dialog.
     */
    public MailDialogClickListener(MainActivity activity, JSONArray first,
            boolean[] data, EditText second) {
        this.mode = 2;
        this.activity = activity;
        this.first = first;
        this.data = data;
        this.second = second;
    }

    public MailDialogClickListener(MainActivity activity, Serializable data,
            Object first, Object second, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        Serializable data = this.data;
        Object first = this.first;
        Object second = this.second;
        // Mode decides how data, first and second are cast, so a mismatched mode and argument set
        // fails with a ClassCastException on click.
        switch (mode) {
        case 0:
            boolean[] values = (boolean[]) data;
            SharedPreferences prefs = (SharedPreferences) first;
            Spinner spinner = (Spinner) second;
            JSONArray actions = new JSONArray();
            // values is indexed in step with ACTION_KEYS. For example, {true, false, true} stores
            // a JSON array holding ACTION_KEYS[0] and ACTION_KEYS[2].
            for (int i = 0; i < values.length; i++) {
                if (values[i]) {
                    actions.put(MainActivity.ACTION_KEYS[i]);
                }
            }
            // Swipe-left actions are stored as a JSON string, and swipe-right as the spinner's
            // position index, not its label.
            prefs.edit()
                    .putString("swipe_left_actions", actions.toString())
                    .putInt("swipe_right", spinner.getSelectedItemPosition())
                    .apply();
            activity.showCustomizeMenu();
            break;
        case 1:
            String accountEmail = (String) data;
            String sourceFolder = (String) first;
            String targetFolder = (String) second;
            // The move task is only built here and handed to showQuickRepliesDialog, which decides
            // when it runs.
            activity.showQuickRepliesDialog(
                    new FolderMoveTask(activity, accountEmail, sourceFolder,
                            targetFolder, 11));
            break;
        case 2:
            JSONArray jsonArray = (JSONArray) first;
            boolean[] checked = (boolean[]) data;
            EditText editText = (EditText) second;
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // checked must be at least as long as jsonArray. Entries that are not JSON objects are
            // skipped silently.
            for (int i = 0; i < jsonArray.length(); i++) {
                if (checked[i]) {
                    JSONObject mail = jsonArray.optJSONObject(i);
                    if (mail != null) {
                        SpannableString sp = MailAppUtils.htmlToSpannable(activity,
                                mail.optString("body"), mail.optString("html"));
                        // A blank-line separator is added only between two non-empty pieces, so
                        // empty renderings add no gaps.
                        if (sb.length() > 0 && sp.length() > 0) sb.append("\n\n");
                        sb.append(sp);
                    }
                }
            }
            if (sb.length() > 0) {
                // Selection ends can be -1 with no selection, and start can exceed end. Clamping
                // and ordering handle both. For example, start 10 and end 4 replace 4..10, and the
                // cursor lands at 4 plus the inserted length.
                int s = Math.max(0, editText.getSelectionStart());
                int e = Math.max(0, editText.getSelectionEnd());
                editText.getText().replace(Math.min(s, e), Math.max(s, e), sb);
                editText.setSelection(Math.min(s, e) + sb.length());
            }
            break;
        default:
            // The three arrays are parallel: index i gives the checkbox, account and folder of one
            // row. The stored flag is the negation of the checkbox, so a checked row writes false.
            boolean[] notificationValues = (boolean[]) data;
            ArrayList accountEmails = (ArrayList) first;
            ArrayList folderNames = (ArrayList) second;
            for (int i = 0; i < notificationValues.length; i++) {
                activity.accountStore.messagePrefs.edit()
                        .putBoolean(MailStore.notificationFolderKey(
                                    (String) accountEmails.get(i),
                                    (String) folderNames.get(i)),
                                !notificationValues[i])
                        .apply();
            }
            Toast.makeText(activity, R.string.tool_saved, Toast.LENGTH_SHORT).show();
            // Mail watching is rescheduled only when a notification secret exists; the prefs are
            // saved regardless.
            if (activity.accountStore.hasNotificationSecret()) {
                MailWatch.scheduleNow(activity, false);
            }
            break;
        }
    }
}
