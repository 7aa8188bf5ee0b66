package app.ui;

import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

/**
 * Unlock prompt callback: clears the activity's flag and runs the matching action,
 * or shows a toast when the unlock fails.
 */
public final class UnlockCallback extends k1.UnlockListener
{
    public final MainActivity activity;
    public final Runnable fallbackAction;
    public final Runnable unlockAction;

    public UnlockCallback(MainActivity mainActivity, Runnable runnable, Runnable runnable2)
    {
        // The first runnable is the unlock action and the second is the fallback, the reverse of
        // field order.
        super();
        activity = mainActivity;
        fallbackAction = runnable2;
        unlockAction = runnable;
    }

    @Override
    public final void onSucceeded()
    {
        activity.autoRefresh = false;
        unlockAction.run();
    }

    @Override
    public final void onFailed()
    {
        // A failed attempt leaves autoRefresh unchanged and runs neither action.
        Toast.makeText(activity, R.string.security_unlock_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onError()
    {
        // autoRefresh is cleared on error as on success, but the fallback runs instead.
        activity.autoRefresh = false;
        fallbackAction.run();
    }
}
