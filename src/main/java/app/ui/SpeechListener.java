/*
 * Forwards the text-to-speech engine's completion and error events for an utterance to the owning
 * SpeechSynthesizer by posting a TaskRunnable to the owner's mainHandler; start events are
 * ignored.
 */
package app.ui;

import android.speech.tts.UtteranceProgressListener;

public final class SpeechListener extends UtteranceProgressListener {
    public final SpeechSynthesizer owner;

    public SpeechListener(SpeechSynthesizer speechSynthesizer) {
        this.owner = speechSynthesizer;
    }

    @Override
    public final void onStart(String str) {
    }

    @Override
    public final void onDone(String str) {
        // Type 0 marks completion, while onError uses type 1.
        this.owner.mainHandler.post(new TaskRunnable(this, str, 0));
    }

    @Override
    public final void onError(String str) {
        this.owner.mainHandler.post(new TaskRunnable(this, str, 1));
    }
}
