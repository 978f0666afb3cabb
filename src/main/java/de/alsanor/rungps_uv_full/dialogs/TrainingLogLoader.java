/*
 * Rebuilds the shared training log on a background thread, then shows it and dismisses the
 * progress indicator. This order means the screen appears already filled.
 */
package de.alsanor.rungps_uv_full.dialogs;

import d.a.a.a.map.MapView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

class TrainingLogLoader extends Thread {
    @Override
    public void run() {
        TrainingLogScreen.getInstance().rebuildList();

        MapView.getInstance().setScreen(TrainingLogScreen.getInstance(), true);

        ProgressUi.dismissProgress();
    }

    TrainingLogLoader(TrainingMainMenu menu) {
    }
}
