/*
 * Adds the stopwatch's elapsed time to the navigator's estimate of remaining seconds to show a
 * projected total duration.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.map.navigation.RouteNavigator;
import app.geo.units.GeoFormat;
import app.core.AppCore;

public class EstimatedDurationItem extends TimeDataField {

    public EstimatedDurationItem() {
        super("estimatedDuration", 481);
    }

    @Override
    public String getValueText() {
        RouteNavigator rt = AppCore.getInstance().getRouteNavigator();
        int estimatedSeconds = rt.getEstimatedSeconds();
        // The stopwatch value is divided by 1000 onto the seconds scale: estimate 1200 plus 600500
        // gives 1200 + 600 = 1800; a negative sum shows "--:--".
        estimatedSeconds += (int)(AppCore.getInstance().getTracker().getStopwatch().getPrimaryDifferenceNow() / 1000);
        if (estimatedSeconds < 0) return "--:--";
        return GeoFormat.formatHms(estimatedSeconds);
    }


}
