/*
 * Shows the navigator's estimated remaining seconds as hours, minutes and seconds; unlike the
 * estimated-duration field it adds no stopwatch time.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.map.navigation.RouteNavigator;
import app.geo.units.GeoFormat;
import app.core.AppCore;

public class RemainingTimeItem extends TimeDataField {

    public RemainingTimeItem() {
        super("remainingTime", 479);
    }

    @Override
    public String getValueText() {
        RouteNavigator rt = AppCore.getInstance().getRouteNavigator();
        int estimatedSeconds = rt.getEstimatedSeconds();
        // A negative estimate shows "--:--".
        if (estimatedSeconds < 0) return "--:--";
        return GeoFormat.formatHms(estimatedSeconds);
    }


}
