/*
 * Derives average stride length from tracked plus manual distance, active time and average
 * cadence, then converts it into the configured height unit.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import app.core.AppCore;
import app.activity2.TrainingProfile;

public class AvgStrideLengthItem extends CadenceDataField {

    public AvgStrideLengthItem() {
        super("avgStrideLength", 920);
    }

    @Override
    public String getValueText() {
        TrainingProfile t = AppCore.getInstance().getTracker();
        double d;
        // Zero or negative time or cadence gives 0 instead of dividing by zero; otherwise distance
        // 1000, time 300000 and cadence 160 give 1000 * 60000 / 300000 / 160 = 1.25.
        if((t.activeTime <= 0) ||
           (t.avgCadence <= 0)) d = 0;
        else
            d = (t.distance + t.manualDistance) * 60000d / t.activeTime / t.avgCadence;
        // ordinal 0: meters, 1: feet
        switch(GeoFormat.heightUnit.ordinal()) {
            case 0: break;
            case 1: d *= 3.280948; break;
            // Any other unit ordinal yields an empty string instead of a number.
            default: return "";
        }
        return formatTwoDecimals(d);
    }


        @Override
        public String getUnit() {
            return GeoFormat.heightUnitSymbol();
        }


}
