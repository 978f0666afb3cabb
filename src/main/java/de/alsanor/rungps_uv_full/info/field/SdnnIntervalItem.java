/*
 * Shows the tracker's rrStdDev value with one decimal through the HeartRateDataField helper;
 * getUnit returns an empty string, so no unit is attached.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;

public class SdnnIntervalItem extends HeartRateDataField {

    public SdnnIntervalItem() {
        super("SDNNInterval", 749);
    }

    @Override
    public String getUnit() {
        return "";
    }

    @Override
    public String getValueText() {
        TrainingProfile t = AppCore.getInstance().getTracker();
        double d = t.rrStdDev;
        return formatOneDecimal(d);
    }

}
