/*
 * Reads the current route from the route navigator and shows the value of its getSpeed, rounded to
 * whole units by heightWhole, with the height-unit symbol as label.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.map.navigation.RouteNavigator;
import app.map.navigation.RouteTrack;
import app.geo.units.GeoFormat;
import app.core.AppCore;

public class DistanceFromRouteItem extends DistanceDataField {

    public DistanceFromRouteItem() {
        super("distanceFromRoute", 368);
    }

    @Override
    public String getUnit() {
        return GeoFormat.heightUnitSymbol();
    }

    @Override
    public String getValueText() {
        RouteNavigator rt = AppCore.getInstance().getRouteNavigator();
        RouteTrack route = rt.getRoute();
        // Without a loaded route a dash is shown.
        if (route == null) return "- ";
        return GeoFormat.heightWhole(route.getSpeed());
    }

}
