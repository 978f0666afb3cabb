/*
 * Dialog button handler that, when built with backgroundRequired set, asks the user for the
 * background location permission for the given TrainerUV activity; with the flag clear, a click
 * does nothing.
 */
package de.alsanor.rungps_uv_full;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

class BackgroundLocationClickListener implements DialogInterface.OnClickListener {
    final TrainerUV activity;
    final boolean backgroundRequired;

    BackgroundLocationClickListener(TrainerUV activity, boolean backgroundRequired) {
        this.activity = activity;
        this.backgroundRequired = backgroundRequired;
    }

    @Override
    public void onClick(DialogInterface groundLocationClickListener, int i) {
        if (backgroundRequired) {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
            // Request code 5 is the value the activity receives back in its permission result
            // callback for this request.
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), 5);
        }
    }
}
