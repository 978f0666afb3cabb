/*
 * Base for the wearable pages: refresh loads the tracker and its current point, derives the
 * running state and resets the three builders, after which a subclass's buildText appends the
 * header, body and details.
 */
package de.alsanor.rungps_uv_full.coreuv.gui.wearable;

import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.geo.units.GeoFormat;

public abstract class WearPage {

    TrackPoint sessionInfo;
    TrainingProfile rideData;

    boolean running;

    protected StringBuilder headerBuilder = new StringBuilder();
    protected StringBuilder resultBuilder = new StringBuilder();
    protected StringBuilder textBuilder = new StringBuilder();

    String name;
    int position = 0;

    /**
     * Unit symbols are captured when the page is constructed, so this instance does not pick up
     * later unit changes.
     */
    String distanceUnit = GeoFormat.distanceUnitSymbol();
    String altitudeUnit = GeoFormat.heightUnitSymbol();
    String speedUnit = GeoFormat.speedUnitSymbol();

    public String getTitle() {

        return position + "/" + name;
    }

    public abstract void buildText();

    public boolean refresh() {

        rideData = AppCore.getInstance().getTracker();

        if (rideData == null)
            return false;

        sessionInfo = rideData.getCurrentPoint();
        if (sessionInfo == null)
            return false;

        running = rideData.getStopwatch().isPrimaryRunning() && !rideData.getStopwatch().isSecondaryRunning();

        headerBuilder = new StringBuilder();
        // Every header starts with the page name and a space; buildText must follow refresh, or
        // its output is appended onto the previous build.
        headerBuilder.append(name).append(' ');

        textBuilder = new StringBuilder();
        resultBuilder = new StringBuilder();

        return true;
    }

}
