/*
 * Shows the tracked distance plus any manually entered distance, in kilometres.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.geo.units.GeoFormat;

public class DistanceField extends DistanceDataField {

    public DistanceField() {
        super("distance", 22);
    }

    @Override
    public String getValueText() {
        TrainingProfile tr = AppCore.getInstance().getTracker();
        double meters = tr.distance + tr.manualDistance;
        // Meters are divided by 1000 first, so 4200 plus 800 hands 5.0 to formatDistance.
        return GeoFormat.formatDistance(meters / 1000.0);
    }
}
