/*
 * Shows the live heart rate as a percentage of the maximum taken from the tracker's heart rate
 * zones.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;

public class PercentHrMaxItem extends HeartRateDataField {

    public PercentHrMaxItem() {
        super("percHRMax", 827);
    }

    @Override
    public String getValueText() {
        AppCore appCore = AppCore.getInstance();
        int hr = appCore.getHeartRateProvider().getHeartRate();
        int maxHr = appCore.getTracker().getHeartRateZones().getMaximumHeartRate();
        // Integer arithmetic truncates, so 150 of 190 gives 78; a maximum of 0 yields 0 instead of
        // dividing by zero.
        int perc = (maxHr == 0) ? 0 : hr * 100 / maxHr;
        return String.valueOf(perc);
    }

    @Override
    public String getUnit() {
        return "%";
    }
}
