package app.ui;

import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.ExecutorService;

public final class CancelHandler2 implements DialogInterface.OnCancelListener {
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
            activity.draftSaved = true;
            break;
            case 1: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.showCustomizeMenu();
                break;
            }
            case 2: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.refreshList();
                break;
            }
            case 3: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.showCustomizeMenu();
                break;
            }
            case 4: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.showCustomizeMenu();
                break;
            }
            case 5: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.resetAndRecreate();
                break;
            }
            case 6: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.resetPendingDialogs();
                break;
            }
            case 7: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.releaseAudioFocus();
                break;
            }
            case 8: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.refreshList();
                break;
            }
            case 9: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.showTypographyDialog();
                break;
            }
            case 10: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.showAccountOptions();
                break;
            }
            case 11: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.refreshList();
                break;
            }
            case 12: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.refreshList();
                break;
            }
            case 13: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.refreshList();
                break;
            }
            case 14: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.showAccountPicker();
                break;
            }
            case 15: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.showRemoveAccountDialog();
                break;
            }
            case 16: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.showAccountOptions();
                break;
            }
            default: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                activity.showAccountOptions();
                break;
            }
        }
    }
}
