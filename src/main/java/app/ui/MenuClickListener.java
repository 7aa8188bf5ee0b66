/*
 * Dialog click handler whose action number, fixed at construction, decides which MainActivity
 * screen or operation runs; the clicked item index is not used. Most actions forward to one
 * activity method, and some share a target: 1 and 2 refresh the list, 7 and 8 reopen account
 * options, 13 and any unlisted number open the news menu. Action 5 removes stored signatures for
 * every name in history and resets related fields, while 12 looks for a text-to-speech data
 * installer or settings screen.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public final class MenuClickListener implements DialogInterface.OnClickListener {
    /**
     * Values outside 0 to 13 fall to the default branch, which behaves like 13.
     */
    public final int action;
    public final MainActivity activity;

    public MenuClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                activity.showBackupPasswordDialog();
                return;
            }
            case 1: {
                ExecutorService executor = activity.backgroundExecutor;
                activity.refreshList();
                return;
            }
            case 2: {
                ExecutorService executor = activity.backgroundExecutor;
                activity.refreshList();
                return;
            }
            case 3: {
                ExecutorService executor = activity.backgroundExecutor;
                activity.showAccountPicker();
                return;
            }
            case 4: {
                ExecutorService executor = activity.backgroundExecutor;
                activity.showSignatureAccountDialog();
                return;
            }
            case 5: {
                // Removes the signature for each entry in history by index, then empties the list,
                // so history must hold account names.
                ArrayList<String> arrayList = activity.history;
                int length = arrayList.size();
                int i = 0;
                String account;
                while (i < length) {
                    account = arrayList.get(i);
                    i++;
                    activity.accountStore.removeSignature(account);
                }
                activity.history.clear();
                // The cached spinner adapter and checkbox reference are cleared before account
                // options are shown again.
                activity.accountSpinnerAdapter = null;
                activity.autoSaveCheck = null;
                Toast.makeText(activity, R.string.signature_removed, Toast.LENGTH_SHORT).show();
                activity.showAccountOptions();
                return;
            }
            case 6: {
                ExecutorService executor = activity.backgroundExecutor;
                activity.showRemoveAccountDialog();
                return;
            }
            case 7: {
                ExecutorService executor = activity.backgroundExecutor;
                activity.showAccountOptions();
                return;
            }
            case 8: {
                ExecutorService executor = activity.backgroundExecutor;
                activity.showAccountOptions();
                return;
            }
            case 9: {
                ExecutorService executor = activity.backgroundExecutor;
                activity.showHiddenSenders();
                return;
            }
            case 10: {
                ExecutorService executor = activity.backgroundExecutor;
                activity.releaseAudioFocus();
                return;
            }
            case 11: {
                ExecutorService executor = activity.backgroundExecutor;
                activity.stopSpeech();
                return;
            }
            case 12: {
                ExecutorService executor = activity.backgroundExecutor;
                // Try the TTS data installer first, then the TTS settings screen
                try {
                    Intent install = new Intent("android.speech.tts.engine.INSTALL_TTS_DATA");
                    this.activity.startActivity(install);
                    return;
                } catch (ActivityNotFoundException installNotFound) {
                    try {
                        this.activity.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                        return;
                    } catch (ActivityNotFoundException settingsNotFound) {
                        // Neither screen exists on this device, so only a long toast is shown.
                        Toast.makeText(activity, R.string.offline_missing_engine,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }

            case 13: {
                ExecutorService executor = activity.backgroundExecutor;
                activity.showNewsMenu();
                return;
            }
            default: {
                // Same effect as action 13; break and return both end the click here.
                ExecutorService executor = activity.backgroundExecutor;
                activity.showNewsMenu();
                break;
            }
        }
    }
}
