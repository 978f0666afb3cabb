/*
 * Handles taps on the notification's action buttons and dispatches on the WearAction extra to
 * start training, record a lap or switch pages.
 */
package de.alsanor.rungps_uv_full.coreuv.gui.wearable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.alsanor.rungps_uv_full.app.workers.MainController;

public class WearActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent == null) return;

        int i = intent.getIntExtra("WearAction", 0);
        switch(i) {
            case 2: MainController.getInstance().startTraining(true); break;
            // Lap recording returns early, so only start and page changes force an immediate
            // refresh; unknown or missing codes do nothing.
            case 3: MainController.getInstance().recordLap(); return;
            case 4: WearNotifier.getInstance().previousPage(); break;
            case 5: WearNotifier.getInstance().nextPage(); break;
            default: return;
        }

        WearNotifier.getInstance().refreshNotification(true);
    }
}
