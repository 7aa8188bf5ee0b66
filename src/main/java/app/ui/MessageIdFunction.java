package app.ui;

import java.util.function.ToLongFunction;

public final class MessageIdFunction implements ToLongFunction {


    public MessageIdFunction() {
    }

    @Override
    public final long applyAsLong(Object obj) {
        return ((MailMessage) obj).uid;
    }
}
