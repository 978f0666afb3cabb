/*
 * Shows the tracker's average heart rate over the activity with one decimal place, using the
 * formatting helper inherited from HeartRateDataField.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;

public class AvgHeartRateItem extends HeartRateDataField {

    public AvgHeartRateItem() {
        super("avgHeartRate", 645);
    }

    @Override
    public String getValueText() {
        TrainingProfile t = AppCore.getInstance().getTracker();
        return formatOneDecimal(t.avgHeartRate);
    }
    
}
