/*
 * Shows the tracker's maximum ascent rate per minute with one decimal, in meters or feet according
 * to the configured height unit.
 */
package de.alsanor.rungps_uv_full.info.field;

import java.text.DecimalFormat;

import app.geo.units.GeoFormat;
import app.geo.units.HeightUnit;
import app.core.AppCore;

public class MaxAscentRateItem extends UnitDataField {

    public MaxAscentRateItem() {
        super("maxAscentRate", 723);
    }

    static final DecimalFormat format = new DecimalFormat("0.0");

    @Override
    public String getValueText() {
        // Feet multiply by 3.280948, so 12.0 shows as "39.4"; any other unit keeps the factor 1.
        return format.format(AppCore.getInstance().getTracker().maxAscentRate
                * (GeoFormat.heightUnit == HeightUnit.FEET ? 3.280948 : 1));
    }

    @Override
    public String getUnit() {
        return GeoFormat.heightUnitSymbol() + "/min";
    }

}
