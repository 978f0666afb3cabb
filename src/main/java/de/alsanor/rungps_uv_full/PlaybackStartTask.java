/*
 * Timer task that connects the given heart rate provider on the timer's own thread; the service
 * argument is not kept.
 */
package de.alsanor.rungps_uv_full;

import android.os.Looper;

import java.util.TimerTask;

import app.ant.session.HeartRateProvider;

class PlaybackStartTask extends TimerTask {
    final HeartRateProvider playback;

    PlaybackStartTask(TrainerUVService service, HeartRateProvider playback) {
        this.playback = playback;
    }

    @Override
    public void run() {
        // Gives the timer thread a Looper; it throws if the thread already has one, so each run
        // needs a fresh thread, such as a new Timer.
        Looper.prepare();
        playback.connect();
    }
}
