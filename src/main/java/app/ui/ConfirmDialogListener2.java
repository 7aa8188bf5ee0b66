package app.ui;

import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import org.json.JSONObject;

public final class ConfirmDialogListener2 implements DialogInterface.OnClickListener
{
    public final int mode;
    public final MainActivity activity;
    public final String accountId;
    public final JSONObject payload;

    public ConfirmDialogListener2(MainActivity activity, String accountId, JSONObject payload, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.accountId = accountId;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (mode)
        {
            case 0:
                if (which == 0)
                {
                    activity.restoreDraft(accountId, payload);
                    return;
                }

                if (which == 1)
                {
                    activity.showLocalDrafts();
                    return;
                }

                new ActivityAlertBuilder(activity, activity)
                        .setTitle(R.string.select_account)
                        .setMessage(R.string.delete_local_draft_question)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.delete, new MailActionClickListener(
                                activity,
                                accountId,
                                2))
                        .show();
                break;

            default:
                activity.showDatePicker(new ScheduleTimeConsumer(activity, accountId, payload, 2));
        }
    }
}
