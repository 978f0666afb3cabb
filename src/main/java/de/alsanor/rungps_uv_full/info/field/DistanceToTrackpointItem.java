/*
 * Shows the route's offset as a distance, dividing it by 1000 before formatDistance, so an offset
 * of 2500 is formatted as 2.5.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.map.navigation.RouteNavigator;
import app.map.navigation.RouteTrack;
import app.geo.units.GeoFormat;
import app.core.AppCore;

public class DistanceToTrackpointItem extends DistanceDataField {

    public DistanceToTrackpointItem() {
        super("distanceToTrackpoint", 369);
    }

    @Override
    public String getValueText() {
        RouteNavigator rt = AppCore.getInstance().getRouteNavigator();
        RouteTrack route = rt.getRoute();
        // A dash is shown when no route is loaded.
        if (route == null) return "- ";
        return GeoFormat.formatDistance(route.getOffset() / 1000.0);
    }

}
