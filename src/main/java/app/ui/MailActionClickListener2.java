package app.ui;

import android.view.View;
import android.widget.Toast;

import app.tasks.ErrorReporter;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

public final class MailActionClickListener2 implements View.OnClickListener
{
    public final int mode;
    public final MainActivity activity;
    public final AccountInfo account;
    public final MailMessage message;

    public MailActionClickListener2(MainActivity activity, AccountInfo account, MailMessage message)
    {
        mode = 1;
        this.activity = activity;
        this.account = account;
        this.message = message;
    }

    public MailActionClickListener2(MainActivity activity, MailMessage message, AccountInfo account)
    {
        mode = 0;
        this.activity = activity;
        this.message = message;
        this.account = account;
    }

    @Override
    public final void onClick(View view)
    {
        switch (mode)
        {
            case 0:
                activity.exportMessage(message, account);
                break;

            default:
                if (MainActivity.isPreviewable(account))
                {
                    byte[][] outBytes = new byte[1][];

                    String accountLabel;
                    if (activity.unifiedMode || activity.isMultiFolder())
                    {
                        accountLabel = (String) activity.accountByMessage.get(message);
                    }
                    else
                    {
                        accountLabel = activity.currentAccount2;
                    }

                    if (accountLabel == null)
                    {
                        accountLabel = activity.currentAccount2;
                    }

                    String[] accountData = activity.accountManager == null ? null : activity.accountManager.getAccount(accountLabel);

                    if (accountData == null && accountLabel.equalsIgnoreCase(activity.currentAccount2))
                    {
                        accountData = new String[] {activity.currentAccount2, activity.accountName2};
                    }

                    if (accountData == null)
                    {
                        Toast.makeText(activity, R.string.account_not_configured, Toast.LENGTH_LONG).show();
                        return;
                    }

                    activity.showSendProgress(
                            new MailAccountTask(
                                    activity,
                                    accountData[0],
                                    accountData[1],
                                    message,
                                    account,
                                    outBytes),
                            new ErrorReporter(
                                    activity,
                                    account,
                                    outBytes,
                                    9),
                            null,
                            null);
                }
                else
                {
                    activity.exportMessage(message, account);
                }
        }
    }
}
