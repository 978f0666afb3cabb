/*
 * Shows the tracker's maximum heart rate as a whole number, or a dash while the field still holds
 * Integer.MIN_VALUE.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;

public class MaxHeartRateItem extends HeartRateDataField {

    public MaxHeartRateItem() {
        super("maxHeartRate", 649);
    }

    @Override
    public String getValueText() {
        int m = AppCore.getInstance().getTracker().maxHeartRate;
        if (m == Integer.MIN_VALUE) return "- ";
        return String.valueOf(m);
    }
    
}
