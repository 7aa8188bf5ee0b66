package ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.rallavia.gurumail.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;

// "Cerca" button of showSearchDialog: applies the filters the dialog shows (and that resetPagingState clears)
public final class SearchClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText afterField;
    public final EditText beforeField;
    public final SimpleDateFormat format;
    public final EditText queryField;
    public final EditText senderField;
    public final EditText accountField;
    public final CheckBox unreadBox;
    public final CheckBox attachmentsBox;
    public final AlertDialog dialog;
    public final CheckBox serverBox;

    public SearchClickListener(MainActivity activity, EditText afterField, EditText beforeField, SimpleDateFormat format,
            EditText queryField, EditText senderField, EditText accountField, CheckBox unreadBox, CheckBox attachmentsBox,
            AlertDialog dialog, CheckBox serverBox) {
        this.activity = activity;
        this.afterField = afterField;
        this.beforeField = beforeField;
        this.format = format;
        this.queryField = queryField;
        this.senderField = senderField;
        this.accountField = accountField;
        this.unreadBox = unreadBox;
        this.attachmentsBox = attachmentsBox;
        this.dialog = dialog;
        this.serverBox = serverBox;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        long since = 0L;
        long until = Long.MAX_VALUE;
        String after = this.afterField.getText().toString().trim();
        String before = this.beforeField.getText().toString().trim();
        try {
            if (!after.isEmpty()) {
                since = this.format.parse(after).getTime();
            }
        } catch (ParseException e) {
            this.afterField.setError("AAAA-MM-GG");
            return;
        }
        try {
            if (!before.isEmpty()) {
                // the "before" day is included
                until = this.format.parse(before).getTime() + 86400000L;
            }
        } catch (ParseException e) {
            this.beforeField.setError("AAAA-MM-GG");
            return;
        }
        activity.pageSize = 40;
        activity.searchQuery = this.queryField.getText().toString().trim();
        activity.filterText = this.senderField.getText().toString().trim();
        activity.lastQuery2 = this.accountField.getText().toString().trim();
        activity.filterSinceTime = since;
        activity.deadline = until;
        activity.filterUnread = this.unreadBox.isChecked();
        activity.filterStarred = this.attachmentsBox.isChecked();
        this.dialog.dismiss();
        if (this.serverBox.isChecked()) {
            activity.searchOnServer();
        } else {
            activity.renderMailboxList();
            activity.searchLocally();
        }
    }
}
