/*
 * Forwards a TextToSpeech init result to the manager's main-thread handler by posting a mode-2
 * ScrollOrLoadRunnable that carries the status code.
 */
package app.ui;

import android.speech.tts.TextToSpeech;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final TtsManager owner;

    public TtsInitListener(TtsManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onInit(int status) {
        TtsManager manager = this.owner;
        manager.mainHandler.post(new ScrollOrLoadRunnable(manager, status, 2));
    }
}
