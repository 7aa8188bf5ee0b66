/*
 * Handles two kinds of asynchronous result for the activity, picked by constructor: mode 0 a
 * translation failure, mode 1 a status code from an offline read-aloud check. Each compares its
 * stored request number with a counter on the activity, so results from superseded requests are
 * ignored. Mode 1 with status 1 shuts down the active speech session and offers an install dialog,
 * and status 2 shows a toast.
 */
package app.ui;

import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import androidx.activity.f_2;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.Locale;
import java.util.function.Consumer;

import callbacks.CallbackRunnable;

public final class ResultConsumer2 implements Consumer {
    public final int mode;

    public final MainActivity activity;

    public final int requestId;

    public final Object payload;
    public ResultConsumer2(MainActivity activity, CallbackRunnable onFailure, int requestId) {
        mode = 0;
        this.activity = activity;
        this.payload = onFailure;
        this.requestId = requestId;
    }


    public ResultConsumer2(MainActivity activity, int seq, Locale locale) {
        mode = 1;
        this.activity = activity;
        this.requestId = seq;
        this.payload = locale;
    }

    @Override
    public final void accept(Object a) {
        switch (mode) {
            case 0 -> {
                MainActivity activity = this.activity;
                CallbackRunnable onFailure = (CallbackRunnable) this.payload;
                int requestId = this.requestId;
                Exception error = (Exception) a;
                onFailure.run();
                // A stale request still runs onFailure, but the toast appears only for the current
                // load.
                if (activity.loadGeneration == requestId)
                    Toast.makeText(activity, activity.getString(R.string.translation_failed) + ": " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
            default -> {
                MainActivity activity = this.activity;
                int requestId = this.requestId;
                Locale locale = (Locale) this.payload;
                Integer status = (Integer) a;
                // A stale result returns before releasing audio focus, so a newer request keeps
                // its focus.
                if (requestId != activity.cancelCount) return;
                activity.releaseAudioFocus();
                if (status == 1) {
                    TtsManager session = activity.activeSession;
                    session.reset();
                    session.paused = true;
                    TextToSpeech tts = session.tts;
                    // tts is shut down and activeSession cleared, so the next read-aloud has to
                    // build a new session.
                    if (tts != null) tts.shutdown();
                    activity.activeSession = null;
                    f_2.f(activity, activity, R.string.offline_read).setMessage(activity.getString(R.string.offline_missing, locale.getDisplayLanguage(activity.getCurrentLocale()))).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.offline_install, new MenuClickListener(activity, 12)).show();
                } else if (status == 2) {
                    Toast.makeText(activity, R.string.offline_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
