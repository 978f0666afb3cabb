/*
 * Shows the slope of the GPS provider's last fix as a percentage with one decimal, so 3.46 becomes
 * "3.5", using a static DecimalFormat shared by all instances.
 */
package de.alsanor.rungps_uv_full.info.field;

import java.text.DecimalFormat;

import app.core.AppCore;

public class SlopeItem extends UnitDataField {

    public SlopeItem() {
        super("slope", 718);
    }

    static final DecimalFormat format = new DecimalFormat("0.0");

    @Override
    public String getValueText() {
        return format.format(AppCore.getInstance().getGpsProvider().getLastFix().slope);
    }

    @Override
    public String getUnit() {
        return "%";
    }

}
