/*
 * Static fields hold the context and the last reported artist and track, set from outside; the
 * getters format these for display. Each instance command sends one media key as a press and then
 * a release through the audio service. Until init has supplied a context, the commands do nothing.
 */
package lib.trainer.framework.base.platform.music;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * The song the music player reports (artist and track), and player commands sent as media keys.
 */
public class Music {

	static Context context;
	static String artist = "";
	static String track = "";

	public static void init(Context c) {
		context = c;
	}

	public static void setArtist(String a) {
		artist = a;
	}

	public static void setTrack(String t) {
		track = t;
	}

	/**
	 * "artist - track", or empty while no song was reported.
	 */
	public static String getCurrentSong() {
		// An empty track counts as no song even when an artist is set. Example: artist " The Band
		// " and track "First Song" give "The Band - First Song"; only the artist is trimmed.
		if (track.length() == 0) return "";
		return artist.trim() + " - " + track;
	}

	public static String getTitle() {
		return getCurrentSong();
	}

	public static String getCaption() {
		return artist;
	}

	public static String getTrackInfo() {
		return track;
	}

	public void stop() {
		sendKey(KeyEvent.KEYCODE_MEDIA_STOP);
	}

	public void pause() {
		sendKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
	}

	public void next() {
		sendKey(KeyEvent.KEYCODE_MEDIA_NEXT);
	}

	public void previous() {
		sendKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
	}

	static void sendKey(int keyCode) {
		if (context == null) return;
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}
}
