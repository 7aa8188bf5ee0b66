/*
 * Handles a click on a dialog button, with the behaviour fixed by the action number given at
 * construction. Action 0 dismisses the dialog and opens an external page. Action 1 clears a saved
 * key, turns off a preference and clears caches. Any other value validates the signature typed
 * into the activity's editor and saves it for every entry in activity.history. The dialog is
 * dismissed on each success path, but it stays open when the signature is rejected or saving
 * fails.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ActionDialogListener implements View.OnClickListener {

    public final int action;
    public final MainActivity activity;
    public final AlertDialog dialog;

    public ActionDialogListener(MainActivity activity, AlertDialog dialog, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                dialog.dismiss();
                activity.openLink("https://vendor.example/", new ActivityAction(activity, 18));
                break;
            case 1:
                try {
                    // An empty string overwrites the saved key. A failure here is ignored, so the
                    // preference, speech and caches below are still reset.
                    activity.accountStore.saveGeminiKey("");
                } catch (Exception ignored) {
                }
                activity.getSharedPreferences("appearance", Context.MODE_PRIVATE).edit().putBoolean("gemini_enabled", false).apply();
                activity.stopSpeech();
                activity.imageCache2.evictAll();
                activity.cacheStats.clear();
                dialog.dismiss();
                break;
            default:
                // The blank check below uses the trimmed text, but the untrimmed text is what gets
                // stored as the body.
                String signature = activity.accountSpinnerAdapter.getText().toString();
                // Only an enabled signature must be non-blank, so turning it off with an empty
                // editor is accepted. On rejection the error shows on the editor and the dialog
                // stays open.
                if (activity.autoSaveCheck.isChecked() && signature.trim().isEmpty()) {
                    activity.accountSpinnerAdapter.setError(activity.getString(R.string.signature_content));
                } else {
                    // TO_HTML_PARAGRAPH_LINES_INDIVIDUAL turns each line of the styled editor text
                    // into its own HTML paragraph.
                    String htmlBody = Html.toHtml(activity.accountSpinnerAdapter.getText(), Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
                    JSONObject signatureOptions = new JSONObject();
                    try {
                        signatureOptions.put("enabled", activity.autoSaveCheck.isChecked()).put("body", signature).put("html", htmlBody);
                        // Validation sees the options wrapped under a "signature" key. If it
                        // throws, nothing has been saved yet and the catch shows the error toast.
                        MailAppUtils.validateMessageTools(new JSONObject().put("signature", signatureOptions));
                        ArrayList accounts = activity.history;
                        int size = accounts.size();
                        // Saves the same options object under each history entry, each cast to
                        // String. If a save throws partway through, accounts already written keep
                        // the new signature and the dialog stays open.
                        for (int i = 0; i < size; i++) {
                            activity.accountStore.saveSignature((String) accounts.get(i), signatureOptions);
                        }
                        dialog.dismiss();
                        Toast.makeText(activity, R.string.signature_saved, Toast.LENGTH_SHORT).show();
                        activity.showAccountOptions();
                    } catch (Exception ignored) {
                        Toast.makeText(activity, R.string.signature_image_error, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
}
