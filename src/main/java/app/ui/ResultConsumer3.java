/*
 * Consumer with two uses chosen by kind. Kind 0 receives the destination name picked for a move
 * and submits the captured messages with it. Any other kind receives an Exception from a
 * translation, closes the translator and passes the error to a ResultConsumer2.
 */
package app.ui;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MainActivity;

import java.util.List;
import java.util.function.Consumer;

public final class ResultConsumer3
        implements Consumer {

    public final int kind;
    public final Object target;
    public final Object callback;

    public ResultConsumer3(
            final Object target,
            final int kind,
            final Object callback) {

        this.kind = kind;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void accept(Object object) {
        switch (kind) {
            case 0:
                MainActivity activity =
                        (MainActivity) target;
                List<MailMessage> removed = (List<MailMessage>) callback;

                // The move destination and view flags are set before submitMessages receives the
                // captured list, and hiddenVisibility takes its size.
                activity.moveTarget = (String) object;
                activity.isCleanView = true;
                activity.hiddenVisibility = removed.size();
                activity.submitMessages(removed);
                break;
            default: {
                TranslatorImpl translator =
                        (TranslatorImpl) target;
                ResultConsumer2 callbackConsumer = (ResultConsumer2) callback;
                Exception error = (Exception) object;

                // The translator is closed before the error is passed on, so it is released even
                // if the callback throws.
                translator.close();
                callbackConsumer.accept(error);
            }
        }
    }
}
