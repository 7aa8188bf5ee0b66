package app.ui;

import java.util.function.Predicate;

public final class StringMatchPredicate implements Predicate
{
    public final int mode;
    public final String needle;

    public StringMatchPredicate(String needle, int mode)
    {
        this.mode = mode;
        this.needle = needle;
    }

    @Override
    public final boolean test(Object item)
    {
        switch (mode)
        {
            case 0:
                return needle.equals(((MailMessage) item).messageId);

            case 1:
                return ((String) item).startsWith(needle);

            case 2:
                return needle.equalsIgnoreCase(((MessageRef) item).folder);

            case 3:
                return needle.equalsIgnoreCase(((MailMessage) item).address);

            case 4:
                return needle.endsWith((String) item);

            case 5:
                return needle.equalsIgnoreCase(((MailMessage) item).address);

            case 6:
                return ((String) item).startsWith(needle);

            case 7:
                return ((String) item).startsWith(needle);

            default:
                return ((String) item).startsWith(needle);
        }
    }
}
