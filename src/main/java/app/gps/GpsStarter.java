/*
 * start2 shows the progress indicator, then launches a GpsStartThread given this starter and the
 * training profile; setContext stores a statically shared context.
 */
package app.gps;

import android.content.Context;

import app.activity2.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

public class GpsStarter {
    static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public void start2(TrainingProfile profile) {
        ProgressUi.showProgress();
        new GpsStartThread(this, profile).start();
    }
}
