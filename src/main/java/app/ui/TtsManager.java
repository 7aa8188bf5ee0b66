/*
 * Speaks a list of text chunks through Android TextToSpeech, one utterance at a time, using
 * offline voices only. Once setupVoice has chosen a voice, it runs onReady and speaks the chunk at
 * chunkIndex. TtsProgressListener posts utterance completions and errors to mainHandler. finish
 * hands a status to the callback and resets. Each reset increments sessionId, so utterance ids
 * from an earlier session differ from new ones.
 */
package app.ui;

import android.media.AudioAttributes;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.rallavia.gurumail.MainActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class TtsManager {

    public final TextToSpeech tts;
    public final Handler mainHandler;
    public List chunks;
    public Locale locale;
    public int chunkIndex;
    public int sessionId;
    public String utteranceId;
    public boolean paused;
    public boolean speaking;
    public ResultConsumer2 callback;
    public boolean stopped;
    public SearchErrorTask onReady;
    public boolean ready;

    public TtsManager(MainActivity activity) {
        // TextToSpeech initialises asynchronously and reports to TtsInitListener. chunks starts as
        // an empty list, so size checks work before any text is set.
        mainHandler = new Handler(Looper.getMainLooper());
        chunks = Collections.emptyList();
        tts = new TextToSpeech(activity.getApplicationContext(), new TtsInitListener(this));
    }

    public final void finish(int status) {
        // The callback is read before reset clears it, then invoked with the status: 0 after the
        // last chunk, 1 when no voice can be set, and 2 on a speak or runtime failure.
        ResultConsumer2 resultCallback = callback;
        reset();
        if (resultCallback != null) {
            resultCallback.accept(status);
        }
    }

    public final void speakNextChunk() {
        // Does nothing when stopped or paused, or when no callback is set, as after a reset.
        if (stopped || callback == null || paused) return;
        if (chunkIndex >= chunks.size()) {
            finish(0);
            return;
        }
        // Ids combine session and index; for example, "offline-3-2" is the third chunk of session
        // 3.
        utteranceId = "offline-" + sessionId + "-" + chunkIndex;
        CharSequence chunkText = (CharSequence) chunks.get(chunkIndex);
        String chunkId = utteranceId;
        // Queue mode 0 is QUEUE_FLUSH, which replaces anything already queued. A result other than
        // SUCCESS (0) ends the session with status 2. chunkIndex is not advanced here.
        int result = tts.speak(chunkText, 0, null, chunkId);
        if (result != 0) {
            finish(2);
        }
    }

    public final void reset() {
        // The new sessionId makes ids of utterances from the previous session differ from any new
        // one, and tts.stop() drops pending speech.
        sessionId++;
        utteranceId = null;
        callback = null;
        onReady = null;
        chunkIndex = 0;
        stopped = false;
        chunks = Collections.emptyList();
        if (tts != null) tts.stop();
    }

    /**
     * Expects locale and onReady to be set. If either is null, a NullPointerException is thrown
     * and caught below as status 2.
     */
    public final void setupVoice() {
        TextToSpeech textToSpeech = tts;
        try {
            Set<Voice> voiceSet = textToSpeech.getVoices();
            Voice selectedVoice = null;
            int bestScore = Integer.MIN_VALUE;
            if (voiceSet != null) {
                // Pick the best installed offline voice for the locale; a matching country scores higher.
                for (Voice candidate : voiceSet) {
                    if (!candidate.isNetworkConnectionRequired()
                            && locale.getLanguage().equals(candidate.getLocale().getLanguage())
                            && (candidate.getFeatures() == null || !candidate.getFeatures().contains("notInstalled"))) {
                        // Voice quality stays below 1000, so a country match outweighs any quality
                        // difference. For example, quality 400 in the right country scores 1400
                        // and beats quality 500 elsewhere.
                        int score = candidate.getQuality() + (locale.getCountry().equals(candidate.getLocale().getCountry()) ? 1000 : 0);
                        // Equal scores go to the alphabetically smaller name, so the choice does
                        // not depend on the set's iteration order.
                        if (selectedVoice == null || score > bestScore || (score == bestScore && candidate.getName().compareTo(selectedVoice.getName()) < 0)) {
                            selectedVoice = candidate;
                            bestScore = score;
                        }
                    }
                }
            }
            if (selectedVoice == null || textToSpeech.setVoice(selectedVoice) != 0) {
                finish(1);
                return;
            }
            // Usage 1 is USAGE_MEDIA and content type 1 is CONTENT_TYPE_SPEECH.
            textToSpeech.setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(1).build());
            textToSpeech.setOnUtteranceProgressListener(new TtsProgressListener(this));
            // onReady runs before the first chunk is spoken.
            onReady.run();
            speakNextChunk();
        } catch (RuntimeException e) {
            finish(2);
        }
    }

}
