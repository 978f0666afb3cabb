/*
 * Broadcast receiver that takes the artist and track extras from an incoming intent and stores
 * them in the static Music state; any exception is caught and logged, not thrown.
 */
package de.alsanor.rungps_uv_full;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.config.AppConfig;
import lib.trainer.framework.base.platform.music.Music;

class SongInfoReceiver extends BroadcastReceiver {

    SongInfoReceiver(TrainerUV trainerUV) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            String cmd = intent.getStringExtra("command");
            String artist = intent.getStringExtra("artist");
            String album = intent.getStringExtra("album");
            String track = intent.getStringExtra("track");
            // Missing extras become placeholders so Music is never handed null here; the artist
            // placeholder keeps its trailing space.
            if (track == null) track = "-";
            if (artist == null) artist = "- ";
            Music.setArtist(artist);
            Music.setTrack(track);
        } catch (Exception ex) {
            Log.e(AppConfig.appName, "Cannot receive new song info", ex);
        }
    }
}
