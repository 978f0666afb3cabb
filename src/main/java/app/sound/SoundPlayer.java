/*
 * Stores a context in a static field and fetches the audio service from it; the MediaPlayer
 * completion callback does nothing.
 */
package app.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class SoundPlayer implements MediaPlayer.OnCompletionListener {
    static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }
}
