/*
 * Shows the training stopwatch's primary elapsed time, read on each call and formatted by
 * GeoFormat.formatElapsed.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.geo.units.GeoFormat;

public class TrainingTimeField extends TimeDataField {

    public TrainingTimeField() {
        super("trainingTime", 248);
    }

    @Override
    public String getValueText() {
        return GeoFormat.formatElapsed(AppCore.getInstance().getTracker().getStopwatch().getPrimaryDifferenceNow());
    }
}
