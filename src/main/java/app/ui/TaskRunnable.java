/*
 * Handles one speech event on the handler's thread and ignores any event whose utterance id is not
 * the synthesizer's current one.
 */
package app.ui;

import java.util.Objects;

public final class TaskRunnable implements Runnable {
    public final int taskType;
    public final SpeechListener speechListener;
    public final String utteranceId;

    public TaskRunnable(SpeechListener speechListener, String utteranceId, int taskType) {
        this.taskType = taskType;
        this.speechListener = speechListener;
        this.utteranceId = utteranceId;
    }

    @Override
    public final void run() {
        // Any nonzero type is an error, and for the current utterance it ends the whole run with
        // finish(2).
        if (this.taskType != 0) {
            SpeechSynthesizer synthesizer = this.speechListener.owner;
            if (Objects.equals(this.utteranceId, synthesizer.utteranceId)) {
                synthesizer.finish(2);
                return;
            }
            return;
        }

        SpeechSynthesizer synthesizer = this.speechListener.owner;
        // On completion, speech moves to the next part unless it was stopped or no callback is
        // set; utteranceId is cleared first so that a repeated event for the finished part no
        // longer matches.
        if (Objects.equals(this.utteranceId, synthesizer.utteranceId) && !synthesizer.stopped && synthesizer.callback != null) {
            synthesizer.utteranceId = null;
            synthesizer.index++;
            synthesizer.speakNext();
        }
    }
}
