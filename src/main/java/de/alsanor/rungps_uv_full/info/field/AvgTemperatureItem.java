/*
 * Shows the tracker's average temperature with one decimal through a DecimalFormat held in a
 * static field shared by all instances; unit and type id come from TemperatureItem.
 */
package de.alsanor.rungps_uv_full.info.field;

import java.text.DecimalFormat;

import app.core.AppCore;
import app.activity2.TrainingProfile;

public class AvgTemperatureItem extends TemperatureItem {

    public AvgTemperatureItem() {
        super("avgTemperature", 663);
    }

    static final DecimalFormat format = new DecimalFormat("0.0");

    @Override
    public String getValueText() {
        TrainingProfile t = AppCore.getInstance().getTracker();
        return format.format(t.avgTemperature);
    }

}
