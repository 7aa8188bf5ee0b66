package app.ui;

import com.rallavia.gurumail.MainActivity;

public final class ScrollPositionTask implements Runnable
{
    public final int mode;

    public final MainActivity activity;

    public final int tab;

    public final int scrollY;

    public ScrollPositionTask(MainActivity activity, int tab, int scrollY, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.tab = tab;
        this.scrollY = scrollY;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
                if (activity.loadGeneration == tab && activity.attachmentsReady)
                {
                    activity.messageListView.scrollTo(0, scrollY);
                }
                break;

            default:
                if (activity.loadGeneration == tab && activity.attachmentsReady)
                {
                    activity.messageListView.scrollTo(0, scrollY);
                }
        }
    }
}
