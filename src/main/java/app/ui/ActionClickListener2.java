/*
 * Answers a click in a dialog, with the action field choosing how the clicked index is read. With
 * action 0, which is an item of a first menu: item 0 opens a second list whose entries are labels
 * built from MainActivity.DEFAULT_FOLDERS and handled by a new instance with action 2, item 3
 * opens a text prompt, and other items call runGeminiRequest at once. Action 1 passes the message
 * to putFolderEntry under DELETE_FOREVER, and any other action reads which as an index into
 * DEFAULT_FOLDERS.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.Collections;

public final class ActionClickListener2 implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final MailMessage message;

    public ActionClickListener2(MainActivity activity, MailMessage message, int action) {
        this.action = action;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                String[] languages = MainActivity.DEFAULT_FOLDERS;
                if (which == 0) {
                    String[] labels = new String[languages.length];
                    for (int index = 0; index < labels.length; index++) {
                        // Labels keep the same order as DEFAULT_FOLDERS, so the index picked in
                        // the second list can index that array directly in the default branch.
                        labels[index] = MailAppUtils.languageLabel(languages[index], activity.getCurrentLocale2());
                    }
                    androidx.activity.f_2.f(activity, activity, R.string.translation_language).setItems(labels, new ActionClickListener2(activity, message, 2)).setNegativeButton(R.string.cancel, null).show();
                    return;
                }
                if (which == 3) {
                    TextView field = activity.createField(activity.getString(R.string.gemini_reply_hint));
                    field.setSingleLine(false);
                    field.setMinLines(2);
                    // The typed text reaches the request only through ConfirmEmptyListener with
                    // kind 5, which receives the field itself.
                    new ActivityAlertBuilder(activity, activity).setTitle(R.string.gemini_reply).setView(field).setMessage(R.string.gemini_reply_info).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.gemini_generate, new ConfirmEmptyListener(activity, message, field, 5)).show();
                    return;
                }
                // For any other item, such as 1 or 2, which is passed on as the request kind
                // together with the current locale tag.
                String translationLanguage = activity.getCurrentLocale().toLanguageTag();
                activity.runGeminiRequest(message, which, translationLanguage, "");
                return;
            case 1:
                activity.putFolderEntry(activity.accountEmail, activity.accountName, "DELETE_FOREVER", Collections.singletonList(message));
                return;
            default:
                // For example, picking the third label gives request kind 0 with
                // DEFAULT_FOLDERS[2], the same kind that item 0 of the first menu led here.
                activity.runGeminiRequest(message, 0, MainActivity.DEFAULT_FOLDERS[which], "");
        }
    }
}
