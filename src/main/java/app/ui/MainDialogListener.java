/*
 * Dialog button handler whose constant which, set at construction, picks one activity action; the
 * clicked button itself is ignored. Most cases just open a menu or dialog, stop speech or reload.
 * Case 2 deletes the signatures for the accounts that the signature dialog stored in accountList2.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;

public final class MainDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    /**
     * Values 0 to 10 each have a case: 0, 4 and 5 all show the options menu, and 10 and any
     * unknown value show the about dialog.
     */
    public final int which;

    public MainDialogListener(MainActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        MainActivity mainActivity = activity;
        switch (which) {
            case 0:
                mainActivity.showOptionsMenu();
                break;
            case 1:
                mainActivity.showAccountChooser();
                break;
            case 2:
                // accountList2 must hold email strings as set by the signature dialog; an empty
                // list deletes nothing but still shows the toast.
                for (String email : (ArrayList<String>) mainActivity.accountList2) {
                    mainActivity.accountManager.deleteSignature(email);
                }
                // Clearing the list and dropping the editor and checkbox references ends the
                // signature editing session before the menu comes back.
                mainActivity.accountList2.clear();
                mainActivity.bodyEditor = null;
                mainActivity.selectAllBox = null;
                Toast.makeText(mainActivity, 2131624384, Toast.LENGTH_SHORT).show();
                mainActivity.showOptionsMenu();
                break;
            case 3:
                mainActivity.reloadAll();
                break;
            case 4:
                mainActivity.showOptionsMenu();
                break;
            case 5:
                mainActivity.showOptionsMenu();
                break;
            case 6:
                mainActivity.showHiddenSendersDialog();
                break;
            case 7:
                mainActivity.stopAndDismiss();
                break;
            case 8:
                // Try the TTS data installer first, then fall back to the TTS settings screen.
                try {
                    mainActivity.startActivity(new Intent("android.speech.tts.engine.INSTALL_TTS_DATA"));
                } catch (ActivityNotFoundException e) {
                    try {
                        mainActivity.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                    } catch (ActivityNotFoundException e2) {
                        // If neither the installer nor the settings screen can be opened, a toast
                        // is the only result.
                        Toast.makeText(mainActivity, 2131624292, 1).show();
                    }
                }
                break;
            case 9:
                mainActivity.stopSpeech();
                break;
            case 10:
                mainActivity.showAboutDialog();
                break;
            default: {
                mainActivity.showAboutDialog();
                break;
            }
        }
    }
}
