/*
 * Maps its argument to a key made of the activity's account email in lower case, a colon and
 * buildMessageKey of the message stored at construction.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.Locale;
import java.util.function.Function;

public final class CacheKeyFunction implements Function {
    public final MainActivity activity;
    public final MailMessage message;

    @Override
    public final Object apply(Object o) {
        // The argument is only cast; any other type throws ClassCastException.
        Object arg = (MailMessage)o;
        return activity.accountEmail.toLowerCase(Locale.ROOT)
                + ":"
                + MainActivity.buildMessageKey(message);
    }

    public CacheKeyFunction(MainActivity activity, MailMessage message) {
        this.activity = activity;
        this.message = message;
    }
}
