/*
 * Shows the tracker's highest temperature through a DecimalFormat with pattern "0.0" held in a
 * static field shared by every instance; label and type id come from TemperatureItem.
 */
package de.alsanor.rungps_uv_full.info.field;

import java.text.DecimalFormat;

import app.core.AppCore;
import app.activity2.TrainingProfile;

public class MaxTemperatureItem extends TemperatureItem {

    public MaxTemperatureItem() {
        super("maxTemperature", 665);
    }

    static final DecimalFormat format = new DecimalFormat("0.0");

    @Override
    public String getValueText() {
        TrainingProfile t = AppCore.getInstance().getTracker();
        // Shows t.maxTemperature with one decimal place.
        return format.format(t.maxTemperature);
    }

}
