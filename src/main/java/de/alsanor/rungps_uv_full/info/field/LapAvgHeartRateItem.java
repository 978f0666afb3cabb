/*
 * Shows the average heart rate of the lap at selectedIndex with one decimal, via the helper
 * inherited from HeartRateDataField.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;

public class LapAvgHeartRateItem extends HeartRateDataField {

    public LapAvgHeartRateItem() {
        super("lapAvgHeartRate", 647);
    }

    @Override
    public String getValueText() {
        TrainingProfile tracker = AppCore.getInstance().getTracker();
        return formatOneDecimal(tracker.getLap(selectedIndex).avgHeartRate);
    }

}
