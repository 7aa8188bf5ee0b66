/*
 * Consumer with two roles, chosen by mode. Mode 0 receives a translated body string, stores it on
 * the activity, turns on the clean view, records the message count and resubmits the message list.
 * Any other mode receives an exception, closes the ML Kit translator and forwards the exception to
 * a ResultConsumer2.
 */
package app.ui;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MainActivity;

import java.util.List;
import java.util.function.Consumer;

public final class TranslatorResultConsumer implements Consumer {
    public final int mode;
    public final Object target;
    public final Object callback;

    public TranslatorResultConsumer(int mode, Object target, Object callback) {
        this.mode = mode;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void accept(Object value) {
        Object callback = this.callback;
        Object target = this.target;
        switch (mode) {
            case 0:
                String translatedBody = (String) value;
                MainActivity activity = (MainActivity) target;
                activity.moveTarget = translatedBody;
                activity.isCleanView = true;
                List messages = (List) callback;
                // hiddenVisibility is set to the list size before submitMessages, so the count is
                // already in place when the list is submitted.
                activity.hiddenVisibility = messages.size();
                activity.submitMessages(messages);
                break;
            default:
                // The translator is closed before the error is passed on, so it is released even
                // though translation failed.
                Exception e = (Exception) value;
                {
                    ((TranslatorImpl) target).close();
                    ((ResultConsumer2) callback).accept(e);
                }
                break;
        }
    }

}
