/*
 * Shows the lowest heart rate of the lap at the inherited selectedIndex.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;

public class LapMinHeartRateField extends HeartRateDataField {

    public LapMinHeartRateField() {
        super("lapMinHeartRate", 650);
    }

    @Override
    public String getValueText() {
        TrainingProfile tr = AppCore.getInstance().getTracker();
        int value = tr.getLap(selectedIndex).minHeartRate;
        // Integer.MAX_VALUE is treated as no reading for the lap and shown as a dash.
        if( value == Integer.MAX_VALUE)
            return "- ";
        else
            return String.valueOf(value);
    }
}
