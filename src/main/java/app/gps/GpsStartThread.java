/*
 * A Thread whose run connects the app's GPS provider and then dismisses the progress UI. A slow
 * connect therefore holds up only this thread, and the dismissal waits until connect returns.
 */
package app.gps;

import app.activity2.TrainingProfile;
import app.core.AppCore;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

/**
 * Connects the GPS off the UI thread, then closes the progress UI that GpsStarter opened.
 */
public class GpsStartThread extends Thread {
    final GpsStarter starter;
    final TrainingProfile profile;

    public GpsStartThread(GpsStarter starter, TrainingProfile profile) {
        this.starter = starter;
        this.profile = profile;
    }

    @Override
    public void run() {
        AppCore.getInstance().getGpsProvider().connect();
        ProgressUi.dismissProgress();
    }
}
