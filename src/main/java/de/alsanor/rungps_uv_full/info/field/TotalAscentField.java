/*
 * Shows the tracker's elevation ascent total as a whole height value; TotalDescentField reads the
 * descent total the same way.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.geo.units.GeoFormat;

public class TotalAscentField extends UnitDataField {

    public TotalAscentField() {
        super("totalAscent", 235);
    }

    @Override
    public String getValueText() {
        TrainingProfile tr = AppCore.getInstance().getTracker();
        double totalAscent = tr.getElevation().ascent;
        return GeoFormat.heightWhole(totalAscent);
    }
}
