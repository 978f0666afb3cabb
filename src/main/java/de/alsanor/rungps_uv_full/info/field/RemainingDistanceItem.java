/*
 * Shows a distance-style value for the loaded route: the navigator's getRemainingTime divided by
 * 1000 and formatted by formatDistance.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.map.navigation.RouteNavigator;
import app.map.navigation.RouteTrack;
import app.geo.units.GeoFormat;
import app.core.AppCore;

public class RemainingDistanceItem extends DistanceDataField {

    public RemainingDistanceItem() {
        super("remainingDistance", 367);
    }

    @Override
    public String getValueText() {
        RouteNavigator rt = AppCore.getInstance().getRouteNavigator();
        RouteTrack route = rt.getRoute();
        // A dash is shown when no route is loaded.
        if (route == null) return "- ";
        return GeoFormat.formatDistance(rt.getRemainingTime() / 1000.0);
    }

}
