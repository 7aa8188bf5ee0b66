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

/**
 * Wrapper around {@link TextToSpeech} that speaks a queue of text chunks one at a time
 * with the best installed offline voice for a locale.
 */
public final class SpeechSynthesizer {
    /** Underlying TextToSpeech engine. */
    public final TextToSpeech tts;
    /** Locale used to search installed offline voices for a matching language. */
    public Locale locale;
    /** Chunks of the queue, in order; empty when idle. */
    public List chunks = Collections.emptyList();
    /** Index of the chunk that will be spoken next. */
    public int index;
    /** Incremented on reset; part of each utterance id. */
    public int generation;
    /** Id of the chunk currently being spoken. */
    public String utteranceId;
    /** Callback notified when the whole queue ends or fails. */
    public TaskResultConsumer callback;
    /** Action run once a voice has been set up. */
    public ErrorShower startAction;
    /** Handler on the main looper. */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean ready;
    /** True while the active queue is paused between chunks. */
    public boolean paused;
    public boolean error;
    /** True when the active queue was stopped. */
    public boolean stopped;

    public SpeechSynthesizer(MainActivity activity) {
        tts = new TextToSpeech(activity.getApplicationContext(), new SpeechInitListener(this));
    }

    /** Picks the best offline voice for {@link #locale}, then starts speaking the queue. */
    public final void start() {
        try {
            Voice voice = null;
            Set<Voice> voices = tts.getVoices();
            if (voices != null) {
                // Score is quality plus 1000 for a matching country. A same-country voice of
                // quality 300 (1300) beats another country's quality 500. Equal scores go to the
                // lexicographically smaller name, so the pick is repeatable.
                int best = Integer.MIN_VALUE;
                for (Voice v : voices) {
                    Set<String> features = v.getFeatures();
                    // Voices that need the network, speak another language, or are flagged as not
                    // installed are skipped.
                    if (v.isNetworkConnectionRequired()
                            || !locale.getLanguage().equals(v.getLocale().getLanguage())
                            || (features != null && features.contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED))) continue;
                    int score = v.getQuality()
                            + (locale.getCountry().equals(v.getLocale().getCountry()) ? 1000 : 0);
                    if (voice == null || score > best
                            || (score == best && v.getName().compareTo(voice.getName()) < 0)) {
                        voice = v;
                        best = score;
                    }
                }
            }
            // Result codes reaching the callback: 0 means the queue finished, 1 means no usable
            // voice, 2 means an engine error.
            if (voice == null || tts.setVoice(voice) != TextToSpeech.SUCCESS) { finish(1); return; }
            tts.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            tts.setOnUtteranceProgressListener(new SpeechListener(this));
            // startAction must be set. A null here throws inside the try and ends as finish(2).
            startAction.run();
            speakNext();
        } catch (RuntimeException exception) { finish(2); }
    }

    /** Resets the queue and reports the result to the callback that was set. */
    public final void finish(int result) {
        // The callback is read before reset nulls it, so it is reported at most once and only
        // after the state is cleared.
        TaskResultConsumer saved = callback;
        reset();
        if (saved != null) saved.accept(result);
    }

    /** Speaks the chunk at the current {@link #index}; finishes the queue when none is left. */
    public final void speakNext() {
        // Does nothing while stopped or paused, or after finish has cleared the callback.
        if (stopped || callback == null || paused) return;
        if (index >= chunks.size()) { finish(0); return; }
        // The generation in the id, for example "offline-3-0", separates chunks of the current
        // queue from those spoken before a reset.
        utteranceId = "offline-" + generation + "-" + index;
        // QUEUE_FLUSH drops anything still queued. Any return other than SUCCESS (0) ends the
        // queue with code 2.
        if (tts.speak((CharSequence) chunks.get(index), TextToSpeech.QUEUE_FLUSH, null, utteranceId) != 0) finish(2);
    }

    /** Clears the queue state and stops playback. */
    public final void reset() {
        // Raising generation makes earlier utterance ids stale. paused, error and locale keep
        // their values.
        generation++;
        utteranceId = null;
        callback = null;
        startAction = null;
        index = 0;
        stopped = false;
        chunks = Collections.emptyList();
        if (tts != null) tts.stop();
    }
}
