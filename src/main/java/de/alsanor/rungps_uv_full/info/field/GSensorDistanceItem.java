/*
 * Shows the distance reported by the heart-rate provider, divided by 1000 before formatDistance,
 * so 4200 becomes 4.2.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import app.core.AppCore;

public class GSensorDistanceItem extends DistanceDataField {

    public GSensorDistanceItem() {
        super("gSensorDistance", 725);
    }

    @Override
    public String getValueText() {
        return GeoFormat.formatDistance(AppCore.getInstance().getHeartRateProvider().getDistance() / 1000.0);
    }

}
