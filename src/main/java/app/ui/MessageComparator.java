package app.ui;

import java.util.Comparator;

public final class MessageComparator implements Comparator
{
    public final int mode;
    public final Object delegate;

    public MessageComparator(Object delegate, int mode)
    {
        this.mode = mode;
        this.delegate = delegate;
    }

    @Override
    public final int compare(Object first, Object second)
    {
        Object h = delegate;
        switch (mode)
        {
            case 0:
            {
                // ordine decrescente: i più recenti prima
                MailMessage firstMessage = (MailMessage) first;
                MailMessage secondMessage = (MailMessage) second;
                long firstDate = 0L;
                long secondDate = 0L;
                try
                {
                    secondDate = Long.parseLong(secondMessage.date);
                } catch (Exception e)
                {
                    // valore non numerico: resta 0
                }
                try
                {
                    firstDate = Long.parseLong(firstMessage.date);
                } catch (Exception e)
                {
                    // valore non numerico: resta 0
                }
                return Long.compare(secondDate, firstDate);
            }

            default:
                return ((MessageComparator) h)
                        .compare(((MessageRef) first).message, ((MessageRef) second).message);
        }
    }
}
