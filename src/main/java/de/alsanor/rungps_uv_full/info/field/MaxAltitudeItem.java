/*
 * Shows the tracker's highest recorded altitude, rounded to whole units in the configured height
 * unit.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import app.core.AppCore;

public class MaxAltitudeItem extends UnitDataField {

    public MaxAltitudeItem() {
        super("maxAltitude", 234);
    }

    public String getValueText() {
        return GeoFormat.heightWhole(AppCore.getInstance().getTracker().maxAltitude);
    }

}
