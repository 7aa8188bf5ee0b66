/*
 * Handles a failed translation step by closing the translator and then showing the error through
 * the activity, together with the recipient fields the request belonged to.
 */
package app.ui;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MainActivity;

import tasks.ErrorCallback;
import translation.TranslatorHandle;

public final class TranslatorCallback implements ErrorCallback {
    public final int type;
    public final MainActivity activity;
    public final TranslatorImpl translatorImpl;
    public final RecipientFields recipientFields;

    public TranslatorCallback(MainActivity activity, TranslatorImpl translatorImpl, RecipientFields recipientFields, int type) {
        this.type = type;
        this.activity = activity;
        this.translatorImpl = translatorImpl;
        this.recipientFields = recipientFields;
    }

    @Override
    public final void onFailure(Exception exc) {
        // The translator is closed before the error is shown on every failure, so it is not left
        // open after this request ends.
        TranslatorHandle translatorHandle = this.translatorImpl;
        MainActivity mainActivity = this.activity;
        RecipientFields recipientFields = this.recipientFields;
        // Both type values take the same steps.
        switch (this.type) {
            case 0:
                MainActivity.backgroundExecutor3.getClass();
                translatorHandle.close();
                mainActivity.showLoadError(recipientFields, exc);
                return;
            default:
                MainActivity.backgroundExecutor3.getClass();
                translatorHandle.close();
                mainActivity.showLoadError(recipientFields, exc);
                return;
        }
    }
}
