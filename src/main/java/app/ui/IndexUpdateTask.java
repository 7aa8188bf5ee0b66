/*
 * Runs one of three UI actions for a stored index. Codes 0 and 1 both open the help dialog at that
 * index. Any other code acts as a timeout: it releases audio focus and shows a find-timeout toast,
 * but only when the index still equals the activity's cancel count.
 */
package app.ui;

import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;


// delegate: Runnable
public final class IndexUpdateTask implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final int index;

    public IndexUpdateTask(MainActivity activity, int index, int action) {
        this.action = action;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void run() {
        int action = this.action;
        int index = this.index;
        MainActivity a = activity;
        switch (action) {
            case 0: {
                a.showHelpDialog(index);
                break;
            }
            case 1: {
                a.showHelpDialog(index);
                break;
            }
            default: {
                // Agisce solo se l'indice è ancora quello corrente.
                if (index == a.cancelCount) {
                    a.releaseAudioFocus();
                    Toast.makeText(a, R.string.find_timeout, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
}
