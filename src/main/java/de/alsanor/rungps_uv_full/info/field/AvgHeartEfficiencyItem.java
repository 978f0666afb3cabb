/*
 * Relates overall average speed to average heart rate as avgSpeedTotal times 1000, divided by the
 * heart rate and by 60, shown with two decimals.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;

public class AvgHeartEfficiencyItem extends HeartRateDataField {

    public AvgHeartEfficiencyItem() {
        super("avgHeartEfficiency", 668);
    }

    @Override
    public String getUnit() {
        return "mpb";
    }

    @Override
    public String getValueText() {
        TrainingProfile t = AppCore.getInstance().getTracker();
        double hr = t.avgHeartRate;
        // A zero heart rate shows a dash instead of dividing by zero; speed 12 and rate 150 give
        // 12000 / 150 / 60 = "1.33".
        if (hr == 0) return "- ";
        return formatTwoDecimals(t.avgSpeedTotal * 1000d / hr / 60d);
    }

}
