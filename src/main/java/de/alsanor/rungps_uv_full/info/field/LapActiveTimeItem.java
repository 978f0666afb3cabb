/*
 * Shows the total time of the lap chosen by the inherited selectedIndex, formatted by
 * formatElapsed; changing selectedIndex switches which lap is read.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import app.core.AppCore;
import app.activity2.TrainingProfile;

public class LapActiveTimeItem extends TimeDataField {

    public LapActiveTimeItem() {
        super("lapActiveTime", 372);
    }

    @Override
    public String getValueText() {
        TrainingProfile training = AppCore.getInstance().getTracker();
        return GeoFormat.formatElapsed(training.getLap(selectedIndex).totalTime);
    }

}
