/*
 * Shows the lowest altitude of the lap chosen by the inherited selectedIndex, formatted as a whole
 * height value.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.geo.units.GeoFormat;

public class LapMinAltitudeField extends UnitDataField {

    public LapMinAltitudeField() {
        super("lapMinAltitude", 379);
    }

    @Override
    public String getValueText() {
        TrainingProfile tr = AppCore.getInstance().getTracker();
        return GeoFormat.heightWhole(tr.getLap(selectedIndex).minAltitude);
    }
}
