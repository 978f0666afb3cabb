/*
 * Dialog button handler that opens the system location source settings screen from the stored
 * TrainerUV activity.
 */
package de.alsanor.rungps_uv_full;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    final TrainerUV activity;

    LocationSettingsClickListener(TrainerUV activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Started from an Activity, so the intent needs no new-task flag.
        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(intent);
    }
}
