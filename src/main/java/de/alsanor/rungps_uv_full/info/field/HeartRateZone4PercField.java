/*
 * Shows the tracker's percentage for heart-rate zone 4, titled with a percent sign followed by
 * that zone's label.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;

public class HeartRateZone4PercField extends HeartRateDataField {

    public HeartRateZone4PercField() {
        super( "heartRateZone4Perc", 832);
    }

    @Override
    public String getTitle() {
        // Rebuilt on every call, so a changed zone label shows up without recreating the item.
        return new StringBuilder("%").append(AppCore.getInstance().getTracker().getHeartRateZones().getZoneLabel( 4)).toString();
    }

    @Override
    public String getUnit() {
        return "%";
    }

    @Override
    public String getValueText() {
        return String.valueOf(AppCore.getInstance().getTracker().getHeartRateZones().getZonePercentage( 4));
    }
}
