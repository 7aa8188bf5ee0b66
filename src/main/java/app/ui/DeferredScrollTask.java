package app.ui;

import android.widget.ScrollView;

public final class DeferredScrollTask implements Runnable
{
    public final int mode;

    public final Object target;

    public final int position;

    public DeferredScrollTask(Object target, int position, int mode)
    {
        this.mode = mode;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void run()
    {
        SpeechSynthesizer su;
        switch (mode)
        {
            case 0:
                ((SwipeScrollView) target).scrollTo(0, position);
                break;

            case 1:
                ((ScrollView) target).scrollTo(0, position);
                break;

            default:
                // qui position è lo stato di inizializzazione: 0 = riuscita
                su = (SpeechSynthesizer) target;
                if (!su.paused)
                {
                    boolean ok = position == 0;
                    su.error = true;
                    su.ready = ok;
                    if (!ok)
                    {
                        su.finish(1);
                    }
                    else if (su.callback != null)
                    {
                        su.start();
                    }
                }
        }
    }
}
