package de.alsanor.rungps_uv_full.info.field;

import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.geo.units.GeoFormat;

/**
 * Altitude difference between the first recorded position and the current point.
 */
public class AltitudeGainField extends UnitDataField {

    public AltitudeGainField() {
        super("altitudeGain", 784);
    }

    @Override
    public String getValueText() {
        TrainingProfile tr = AppCore.getInstance().getTracker();
        TrackPoint firstPos = tr.getFirstPosition();
        // Before any position has been recorded, "0" is shown.
        if(firstPos == null) {
            return "0";
        }
        // The first altitude is subtracted from the current one, so a climb from 100 m to 150 m
        // gives 50.
        double gain = tr.getCurrentPoint().position.alt -
                firstPos.position.alt;
        return GeoFormat.heightWhole(gain);
    }
}
