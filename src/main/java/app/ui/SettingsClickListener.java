/*
 * Handles a click whose behaviour depends on a mode; the generic Object fields hold different
 * types per mode and are cast back in onClick. Mode 0 validates a name, adds a sticker, restores
 * the recorded editor selection and inserts the image. Mode 1 validates a key and two model names,
 * stores the key and the preferences, clears two caches and closes the dialog. Mode 2 stamps a
 * stored sticker's last-used time and inserts its image. Storage failures show a toast and leave
 * any dialog open.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SettingsClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Object input;
    public final Object value;
    public final EditText editor;
    public final Object option;
    public final Object dialog;

    /**
     * The caller passes the mode. In mode 0, input is the name field, value the image string,
     * editor the target and option the completion Runnable. In mode 1, value is a second EditText
     * and option a CheckBox. In both, dialog is the AlertDialog.
     */
    public SettingsClickListener(MainActivity mainActivity, EditText editText, Object obj, EditText editText2, Object obj2, AlertDialog alertDialog, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.input = editText;
        this.value = obj;
        this.editor = editText2;
        this.option = obj2;
        this.dialog = alertDialog;
    }

    /** Mode 2: marks a stored sticker as used and inserts its image into the editor. */
    public SettingsClickListener(MainActivity mainActivity, String stickerId, AlertDialog[] pickerDialog, RichPasteEditText target, String imageUri, Runnable onDone) {
        this.mode = 2;
        this.activity = mainActivity;
        this.value = stickerId;
        this.input = pickerDialog;
        this.editor = target;
        this.dialog = imageUri;
        this.option = onDone;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Object obj = this.option;
        Object obj2 = this.dialog;
        EditText editText = this.editor;
        Object obj3 = this.input;
        Object obj4 = this.value;
        switch (mode) {
            case 0:
                String str3 = (String) obj4;
                RichPasteEditText target = (RichPasteEditText) editText;
                Runnable runnable2 = (Runnable) obj;
                Dialog addDialog = (AlertDialog) obj2;
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                EditText nameInput = (EditText) obj3;
                String string = nameInput.getText().toString().trim();
                // A blank name shows an error on the field and returns with nothing saved and the
                // dialog still open.
                if (string.isEmpty()) {
                    nameInput.setError(mainActivity.getString(2131624410));
                    return;
                }
                try {
                    MailUtil.addSticker(mainActivity.getSharedPreferences("appearance", 0), string, str3);
                    // Clamps the positions recorded on the activity to the current text, and the
                    // end never comes before the start. For example, lastPosition 15 and
                    // retryCount 2 with length 10 give start 10 and end 10, an empty selection at
                    // the end of the text.
                    int selectionEnd5 = Math.max(0, Math.min(mainActivity.lastPosition, target.length()));
                    int selectionEnd6 = Math.max(selectionEnd5, Math.min(mainActivity.retryCount, target.length()));
                    target.setSelection(selectionEnd5, selectionEnd6);
                    mainActivity.insertImageSpan(target, str3, runnable2);
                    // The dialog closes only after the sticker is added and the image inserted; an
                    // exception in either step skips this and shows the failure toast.
                    addDialog.dismiss();
                    Toast.makeText(mainActivity, 2131624400, 0).show();
                    return;
                } catch (Exception unused3) {
                    Toast.makeText(mainActivity, 2131624405, 1).show();
                    return;
                }
            case 1:
                ExecutorService executorService2 = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                String strTrim = ((EditText) obj3).getText().toString().trim();
                String strTrim2 = ((EditText) obj4).getText().toString().trim();
                String strTrim3 = editText.getText().toString().trim();
                CheckBox checkBox = (CheckBox) obj;
                // A checked box requires a valid key, and a non-empty key must be valid in any
                // case. Both model names must match the pattern. So an empty key passes only while
                // the box is unchecked; for example, unchecked with an empty key and two matching
                // names is saved.
                if ((!checkBox.isChecked() || MailUtil.isValidKey(strTrim)) && ((strTrim.isEmpty() || MailUtil.isValidKey(strTrim)) && MailUtil.matchesPattern(strTrim2) && MailUtil.matchesPattern(strTrim3))) {
                    try {
                        // The key is stored first; if that throws, the preferences are not written
                        // and the dialog stays open.
                        mainActivity.accountManager.saveApiKey(strTrim);
                    } catch (Exception unused) {
                        Toast.makeText(mainActivity, 2131624139, 1).show();
                        return;
                    }
                    mainActivity.getSharedPreferences("appearance", 0).edit().putBoolean("gemini_enabled", checkBox.isChecked()).putString("gemini_text_model", strTrim2).putString("gemini_speech_model", strTrim3).apply();
                    // Both caches are cleared only after the new settings have been applied.
                    mainActivity.archiveLimiter.evictAll();
                    mainActivity.cacheStore.clear();
                    ((AlertDialog) obj2).dismiss();
                    return;
                }
                Toast.makeText(mainActivity, 2131624142, 1).show();
                return;
            default:
                String str = (String) obj4;
                AlertDialog[] alertDialogArr = (AlertDialog[]) obj3;
                RichPasteEditText target2 = (RichPasteEditText) editText;
                String str2 = (String) obj2;
                Runnable runnable = (Runnable) obj;
                ExecutorService executorService3 = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                try {
                    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("appearance", 0);
                    JSONArray jSONArrayLoadStickerLibrary = MailUtil.loadStickerLibrary(sharedPreferences);
                    // A linear scan stamps only the first entry whose id matches. When no id
                    // matches, the library is saved back unchanged and the image is still
                    // inserted.
                    int i = 0;
                    while (true) {
                        if (i >= jSONArrayLoadStickerLibrary.length()) { break; }
                        JSONObject jSONObjectOptJSONObject = jSONArrayLoadStickerLibrary.getJSONObject(i);
                        if (str.equals(jSONObjectOptJSONObject.optString("id"))) {
                            jSONArrayLoadStickerLibrary.getJSONObject(i).put("used", System.currentTimeMillis());
                            break;
                        }
                        i++;
                    }
                    MailUtil.saveStickerLibrary(sharedPreferences, jSONArrayLoadStickerLibrary);
                    // The dialog is read from element 0 at click time and may still be null, in
                    // which case the dismiss step is skipped.
                    Dialog dialog = alertDialogArr[0];
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    mainActivity.insertImageSpan(target2, str2, runnable);
                    return;
                } catch (Exception unused2) {
                    Toast.makeText(mainActivity, 2131624405, 1).show();
                    return;
                }
        }
    }
}
