/*
 * Shows the elapsed time of the lap at the inherited selectedIndex, formatted by
 * GeoFormat.formatElapsed.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.geo.units.GeoFormat;

public class LapTimeField extends TimeDataField {

    public LapTimeField() {
        super("lapTime", 371);
    }

    @Override
    public String getValueText() {
        TrainingProfile tr = AppCore.getInstance().getTracker();
        return GeoFormat.formatElapsed(tr.getLap(selectedIndex).elapsedTime);
    }
}
