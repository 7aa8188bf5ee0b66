package app.mail.worker;

import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;

public final class AccountUiRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String tag;
    public final ArrayList accounts;
    public final String account;
    public final String message;

    public AccountUiRunnable(MainActivity activity, String tag, ArrayList accounts, String account, String message, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.tag = tag;
        this.accounts = accounts;
        this.account = account;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                // One account of the unified inbox could not be synced: keep and show the reason
                MainActivity activity = this.activity;
                if (!this.accounts.equals(activity.accountStore.listUnifiedAccounts())) {
                    return;
                }
                String line = this.account + ": " + this.message;
                activity.syncErrorText = activity.syncErrorText.isEmpty() ? line : activity.syncErrorText + "\n" + line;
                if (activity.animateRefresh && activity.multiAccountMode) {
                    Toast.makeText(activity, line, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
}
