/*
 * Logs whether a command data item sent to the watch was stored. sendCommand attaches one instance
 * to each put request, carrying the command and extra value only so that the log line can name
 * them.
 */
package de.alsanor.rungps_uv_full.coreuv.gui.wearable2.app_connector;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;

import app.config.AppConfig;

class CommandResultCallback implements ResultCallback {
    final String command;
    final String extraValue;
    CommandResultCallback(TheWearableListenerService m, String c, String e) {
        this.command = c;
        this.extraValue = e;
    }

    @Override
    public void onResult(Result result) {
        // The cast relies on the callback being attached only to putDataItem results, which is how
        // sendCommand uses it.
        if (((DataApi.DataItemResult) result).getStatus().isSuccess()) {
            Log.d(AppConfig.appName, "Success in sending command " + command + " " + extraValue + " to watch");
        } else {
            Log.d(AppConfig.appName, "ERROR in sending command " + command + " "  + extraValue + " to watch");
        }
    }
}
