/*
 * Shows the tracker's elevation descent total as a whole height value; TotalAscentField reads the
 * ascent total the same way.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.geo.units.GeoFormat;

public class TotalDescentField extends UnitDataField {

    public TotalDescentField() {
        super("totalDescent", 236);
    }

    @Override
    public String getValueText() {
        TrainingProfile tr = AppCore.getInstance().getTracker();
        double totalDescent = tr.getElevation().descent;
        return GeoFormat.heightWhole(totalDescent);
    }
}
