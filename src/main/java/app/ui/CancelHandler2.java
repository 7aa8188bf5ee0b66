/*
 * Maps a dialog cancellation to one follow-up call on the main activity, chosen by the mode
 * integer fixed at construction. Modes 1, 3 and 4 reopen the customize menu, and modes 2, 8, 11,
 * 12 and 13 refresh the list. Mode 0 only marks the draft as saved and opens nothing.
 */
package app.ui;

import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;


public final class CancelHandler2 implements DialogInterface.OnCancelListener {
    /**
     * Read on every cancel, so one instance always performs the same action.
     */
    public final int mode;
    public final MainActivity activity;

    public CancelHandler2(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        int mode = this.mode;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
            // Mode 0 changes state only, with no dialog or list refresh after the cancel.
            activity.draftSaved = true;
            break;
            case 1: {
                activity.showCustomizeMenu();
                break;
            }
            case 2: {
                activity.refreshList();
                break;
            }
            case 3: {
                activity.showCustomizeMenu();
                break;
            }
            case 4: {
                activity.showCustomizeMenu();
                break;
            }
            case 5: {
                activity.resetAndRecreate();
                break;
            }
            case 6: {
                activity.resetPendingDialogs();
                break;
            }
            case 7: {
                activity.releaseAudioFocus();
                break;
            }
            case 8: {
                activity.refreshList();
                break;
            }
            case 9: {
                activity.showTypographyDialog();
                break;
            }
            case 10: {
                activity.showAccountOptions();
                break;
            }
            case 11: {
                activity.refreshList();
                break;
            }
            case 12: {
                activity.refreshList();
                break;
            }
            case 13: {
                activity.refreshList();
                break;
            }
            case 14: {
                activity.showAccountPicker();
                break;
            }
            case 15: {
                activity.showRemoveAccountDialog();
                break;
            }
            case 16: {
                activity.showAccountOptions();
                break;
            }
            // Any mode outside 0 to 16, including negative values, shows the account options, the
            // same as modes 10 and 16.
            default: {
                activity.showAccountOptions();
                break;
            }
        }
    }
}
