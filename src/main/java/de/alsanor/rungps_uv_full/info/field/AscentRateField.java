/*
 * Shows the last GPS fix's ascent rate with one decimal, labelled in the configured height unit
 * per minute.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.location.provider.GpsProvider;
import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.geo.units.HeightUnit;
import java.text.DecimalFormat;

public class AscentRateField extends UnitDataField {

    /**
     * Shared by all instances of this field.
     */
    final static DecimalFormat format = new DecimalFormat("0.0");

    public AscentRateField() {
        super("ascentRate", 721);
    }

    @Override
    public String getUnit() {
        return GeoFormat.heightUnitSymbol() + "/min";
    }

    @Override
    public String getValueText() {
        GpsProvider s = AppCore.getInstance().getGpsProvider();
        double vSpd = s.getLastFix().ascentRate;
        // The rate is scaled only when feet are selected, so 1.0 becomes 3.280948 and is printed
        // as 3.3.
        if (GeoFormat.heightUnit == HeightUnit.FEET) {
            vSpd *= 3.280948;
        }
        return format.format(vSpd);
    }
}
