/*
 * Shows the ascent of the lap at selectedIndex, rounded to whole units in the configured height
 * unit by heightWhole.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import app.core.AppCore;
import app.activity2.TrainingProfile;

public class LapAscentItem extends UnitDataField {

    public LapAscentItem() {
        super("lapAscent", 380);
    }

    @Override
    public String getValueText() {
        TrainingProfile training = AppCore.getInstance().getTracker();
        return GeoFormat.heightWhole(training.getLap(selectedIndex).ascent);
    }

}
