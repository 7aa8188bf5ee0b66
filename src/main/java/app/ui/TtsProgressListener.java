/*
 * Relays TextToSpeech utterance events to the manager's main-looper handler. It posts a
 * DelayedCacheTask with 0 for a finished utterance and 1 for an error, and ignores start events.
 */
package app.ui;

import android.speech.tts.UtteranceProgressListener;

public final class TtsProgressListener extends UtteranceProgressListener {

    public final TtsManager manager;

    public TtsProgressListener(TtsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onDone(String utteranceId) {
        manager.mainHandler.post(new DelayedCacheTask(this, utteranceId, 0));
    }

    @Override
    public void onError(String utteranceId) {
        manager.mainHandler.post(new DelayedCacheTask(this, utteranceId, 1));
    }
}
