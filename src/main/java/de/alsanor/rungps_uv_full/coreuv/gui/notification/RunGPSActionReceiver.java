/*
 * Broadcast receiver for the notification's buttons and content tap: it reads the RunGPSAction
 * code and calls startTraining(true) for 8, recordLap for 9, or opens TrainerUV for 10; any other
 * code, including the default 0 when the extra is missing, does nothing.
 */
package de.alsanor.rungps_uv_full.coreuv.gui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.alsanor.rungps_uv_full.TrainerUV;
import de.alsanor.rungps_uv_full.app.workers.MainController;

public class RunGPSActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        int action = intent.getIntExtra("RunGPSAction", 0);

        if (action == NotificationHelper.ACTION_START_STOP) {
            MainController.getInstance().startTraining(true);
            return;
        }

        if (action == NotificationHelper.ACTION_LAP) {
            MainController.getInstance().recordLap();
            return;
        }

        if (action == NotificationHelper.ACTION_CONTENT_INTENT) {
            Intent runGpsIntent = new Intent(context, TrainerUV.class);
            // A receiver's context is not an Activity, so starting an activity from it needs the
            // new-task flag.
            runGpsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(runGpsIntent);
        }
    }
}
