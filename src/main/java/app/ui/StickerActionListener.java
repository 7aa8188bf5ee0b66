/*
 * Click handler with three modes set by the constructor. Mode 0 flips the favorite flag of one
 * sticker in the library kept in the appearance preferences, then runs the first callback. Mode 1
 * opens a rename dialog and hands its save button to a separate listener. Any other mode appends a
 * typed folder to an account's routing rules, validates them and saves them through a mail
 * operation. The fields extra and content change type with the mode, so each branch casts them to
 * the types its constructor stored.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;
import com.rallavia.gurumail.SortingRules;


import org.json.JSONArray;
import org.json.JSONObject;

public final class StickerActionListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String stickerId;
    public final Object extra;
    public final Object content;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                JSONObject sticker = (JSONObject) content;
                Runnable[] callbacks = (Runnable[]) extra;
                try {
                    SharedPreferences preferences = activity.getSharedPreferences("appearance", Context.MODE_PRIVATE);
                    // The new value inverts the flag held in the passed sticker object, defaulting
                    // to false, not the flag of the stored copy. The library is then reloaded so
                    // the save writes the current list.
                    boolean favorite = !sticker.optBoolean("favorite", false);
                    JSONArray stickers = MailAppUtils.loadStickerLibrary(preferences);
                    for (int i = 0; i < stickers.length(); i++) {
                        // Only the first entry whose id equals stickerId is updated and saved. If
                        // none matches, nothing is written, but callbacks[0] still runs.
                        if (stickerId.equals(stickers.getJSONObject(i).optString("id"))) {
                            stickers.getJSONObject(i).put("favorite", favorite);
                            MailAppUtils.saveStickerLibrary(preferences, stickers);
                            break;
                        }
                    }
                    callbacks[0].run();
                } catch (Exception exception) {
                    // Any exception, from loading, saving or the callback, only shows this toast.
                    Toast.makeText(activity, R.string.sticker_error, Toast.LENGTH_LONG).show();
                }
                return;
            case 1:
                JSONObject edited = (JSONObject) content;
                Runnable[] refreshers = (Runnable[]) extra;
                EditText nameInput = activity.createField(activity.getString(R.string.sticker_name_hint));
                nameInput.setText(edited.optString("name"));
                // Places the cursor after the existing name.
                nameInput.setSelection(nameInput.length());
                AlertDialog renameDialog = new ActivityAlertBuilder(activity, activity).setTitle(R.string.sticker_rename).setView(nameInput)
                        .setNegativeButton(R.string.back, null).setPositiveButton(R.string.tool_save, null).create();
                // The dialog must be shown before getButton, because AlertDialog builds its
                // buttons on show. The positive button then gets its own listener in place of the
                // null one, so saving does not close the dialog by itself.
                renameDialog.show();
                activity.styleDialog(renameDialog);
                renameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ClickActionListener(activity, stickerId, nameInput, renameDialog, refreshers, 3));
                return;
            default:
                EditText folderInput = (EditText) content;
                AlertDialog folderDialog = (AlertDialog) extra;
                String folder = folderInput.getText().toString().trim();
                MailStore store = activity.accountStore;
                // With no stored account for stickerId, the click does nothing.
                String[] credentials = store.loadAccount(stickerId);
                if (credentials != null) {
                    try {
                        JSONObject config = activity.accountStore.getRoutingRules(stickerId);
                        config.getJSONArray("folders").put(folder);
                        SortingRules.validateRouting(config);
                        // The save button is disabled only after validation passes, which stops a
                        // second submit while the operation runs.
                        folderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        activity.runMailOperation(new RoutingSaveTask(activity, credentials, folder, stickerId, config, 0),
                                new androidx.emoji2.text.l_2(activity, folderDialog, stickerId, 14),
                                activity.getString(R.string.routing_failed), new ButtonEnabler(folderDialog, 0));
                    } catch (Exception exception) {
                        // Any exception, from a missing folders array or from failed validation,
                        // marks the input invalid. The button stays enabled because the disable
                        // line was never reached.
                        folderInput.setError(activity.getString(R.string.routing_invalid));
                    }
                }
        }
    }

    /**
     * Mode 0: content is the sticker object and extra holds the callbacks.
     */
    public StickerActionListener(MainActivity stickerLibrary, String retry, JSONObject update, Runnable[] toastRunnables) {
        this.mode = 0; this.activity = stickerLibrary;
        this.stickerId = retry; this.content = update;
        this.extra = toastRunnables;
    }

    /**
     * Here i picks the mode: 1 expects a JSONObject and a Runnable[], any other value expects an
     * EditText and an AlertDialog.
     */
    public StickerActionListener(MainActivity stickerLibrary, Object stickerEdit, String retry, Object values, int i) {
        this.mode = i; this.activity = stickerLibrary;
        this.content = stickerEdit; this.stickerId = retry;
        this.extra = values;
    }
}
