/*
 * Reacts to audio focus changes for the main activity, with the response fixed by the mode given
 * at construction. On a permanent or transient focus loss, mode 0 gives audio focus back through
 * the activity and any other mode stops speech; focus gains and duckable losses are ignored.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;


public final class AudioFocusListener implements android.media.AudioManager.OnAudioFocusChangeListener {
    public final int mode;

    public final MainActivity activity;

    public AudioFocusListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        int mode = this.mode;
        MainActivity activity = this.activity;
        // Only the value 0 selects the release path; every other mode value falls to the default
        // branch and stops speech.
        switch (mode) {
            case 0:
                activity.getClass();
                if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS || focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    activity.releaseAudioFocus();
                }
                return;
            default:
                activity.getClass();
                if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS || focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    activity.stopSpeech();
                    return;
                }
        }
    }
}
