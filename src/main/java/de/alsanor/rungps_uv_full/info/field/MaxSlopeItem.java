/*
 * Displays the tracker's maximum slope labelled with a percent sign, formatted by the inherited
 * one-decimal helper, while the type id stays as UnitDataField defines it.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;

public class MaxSlopeItem extends UnitDataField {

    public MaxSlopeItem() {
        super("maxSlope", 720);
    }

    public String getValueText() {
        TrainingProfile t = AppCore.getInstance().getTracker();
        // Shows the tracker's maxSlope field with one decimal place.
        return formatOneDecimal(t.maxSlope);
    }

    @Override
    public String getUnit() {
        return "%";
    }
}
