/*
 * Carries the AudioManager and a focus-granted flag that SpeechQueue reads and sets; focus-change
 * callbacks are ignored.
 */
package app.speech;

import android.media.AudioManager;

public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager = null;
    boolean focusGranted = false;

    public AudioFocusHandler(AudioManager am) {
        this.audioManager = am;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
