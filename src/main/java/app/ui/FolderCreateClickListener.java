package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.SortingRules;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import tasks.ErrorReporter;

/**
 * Mode 0 inserts folderName at the cursor; any other mode adds the trimmed input as a folder to
 * the rules of the account named by folderName.
 */
public final class FolderCreateClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final EditText input;
    public final String folderName;
    public final Object extra;

    public FolderCreateClickListener(MainActivity activity, EditText input, String folderName, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.input = input;
        this.folderName = folderName;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        EditText input = this.input;
        Object extra = this.extra;
        switch (mode) {
            case 0:
                ExecutorService backgroundExecutor3 = MainActivity.backgroundExecutor3;
                {
                    // Mode 0 needs extra to be a Runnable and input a RichPasteEditText, or the
                    // casts throw.
                    Runnable refreshSuggestions = (Runnable) extra;
                    activity.getClass();
                    MainActivity.insertTextAtCursor((RichPasteEditText) input, folderName, refreshSuggestions);
                }
                break;
            default:
                AlertDialog alertDialog = (AlertDialog) extra;
                backgroundExecutor3 = MainActivity.backgroundExecutor3;
                {
                    MainActivity activity2 = activity;
                    activity2.getClass();
                    String folder = input.getText().toString().trim();
                    String[] account = activity2.accountManager.getAccount(folderName);
                    // With no such account the click does nothing.
                    if (account != null) {
                        try {
                            JSONObject rules = activity2.accountManager.getFolderRules(folderName);
                            // The new folder is appended before validation, so invalid names are
                            // caught by validate.
                            rules.getJSONArray("folders").put(folder);
                            SortingRules.validate(rules);
                            // The positive button is disabled before the task starts so repeated
                            // taps don't start a second one.
                            alertDialog.getButton(-1).setEnabled(false);
                            activity2.showSendProgress(
                                    new FolderTask(activity, account, folder, folderName, rules, 0),
                                    new ErrorReporter(activity, alertDialog, folderName, 14),
                                    activity2.getString(2131624335),
                                    new EnableButtonTask(alertDialog, 0)
                            );
                        } catch (Exception e) {
                            // Failures reading the rules or the "folders" array, or failed
                            // validation, end here as an input error while the button stays
                            // enabled.
                            input.setError(activity2.getString(2131624336));
                        }
                    }
                }
                break;
        }
    }

}
