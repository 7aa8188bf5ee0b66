/*
 * UI-thread Runnable chosen by code. Codes 0 and 1 both call showHelpDialog with value. Any other
 * code treats value as a count that must still equal the activity's cancelCount. On a match it
 * releases audio focus and shows a long offline_failed toast; on a mismatch it does nothing.
 */
package app.ui;

import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;


public final class UiTask implements Runnable {
    public final MainActivity activity;
    public final int code;
    public final int value;

    public UiTask(MainActivity mainActivity, int value, int code) {
        this.code = code;
        this.activity = mainActivity;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int code = this.code;
        int value = this.value;
        MainActivity mainActivity = this.activity;
        switch (code) {
            case 0:
                mainActivity.showHelpDialog(value);
                break;
            case 1:
                mainActivity.showHelpDialog(value);
                break;
            default:
                if (value == mainActivity.cancelCount) {
                    mainActivity.releaseAudioFocus();
                    Toast.makeText(mainActivity, R.string.offline_failed, Toast.LENGTH_LONG).show();
                    break;
                }
                break;
        }
    }
}
