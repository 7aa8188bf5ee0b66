/*
 * Handles a failed translation task. In both modes it closes the translator and then reports the
 * holder and the exception to the activity's onTranslationFailed.
 */
package app.ui;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MainActivity;

public final class TranslatorFailureListener implements app.tasks.OnFailureListener {
    public final int mode;
    public final MainActivity activity;
    public final TranslatorImpl translator;
    public final ChatViewHolder job;

    public TranslatorFailureListener(MainActivity activity, TranslatorImpl translator,
            ChatViewHolder translationJobCallback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.translator = translator;
        this.job = translationJobCallback;
    }

    @Override
    public final void onFailure(Exception exc) {
        // The two branches behave identically; mode does not change what happens.
        switch (mode) {
        case 0: {
            ChatViewHolder chatViewHolder = this.job;
            TranslatorImpl translatorImpl = this.translator;
            MainActivity activity = this.activity;
            // The translator is closed before reporting, so it is released even if
            // onTranslationFailed throws.
            translatorImpl.close();
            activity.onTranslationFailed(chatViewHolder, exc);
            break;
        }
        default: {
            TranslatorImpl translatorImpl = this.translator;
            MainActivity activity = this.activity;
            ChatViewHolder chatViewHolder = this.job;
            translatorImpl.close();
            activity.onTranslationFailed(chatViewHolder, exc);
            break;
        }
        }
    }
}
