/*
 * Shows the name of the current heart-rate zone in that zone's colour; both are read from the
 * tracker's heart-rate zones on each call.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;

public class HeartRateZoneField extends HeartRateDataField {

    public HeartRateZoneField() {
        super( "heartRateZone", 826);
    }

    @Override
    public int getValueColor() {
        return AppCore.getInstance().getTracker().getHeartRateZones().getCurrentZoneColor();
    }

    @Override
    public String getUnit() {
        // Empty, since the value is a zone name.
        return "";
    }

    @Override
    public String getValueText() {
        return AppCore.getInstance().getTracker().getHeartRateZones().getCurrentZoneName();
    }
}
