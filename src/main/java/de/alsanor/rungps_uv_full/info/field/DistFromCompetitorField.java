/*
 * Shows the route track's distance-to-turn value as a whole height value, and switches its type id
 * depending on whether that value is positive.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.map.navigation.RouteTrack;

public class DistFromCompetitorField extends DistanceDataField {

    public DistFromCompetitorField() {
        super("distFromCompetitor", 578);
    }

    @Override
    public int getTypeId() {
        RouteTrack routeTrack = AppCore.getInstance().getRouteNavigator().getRoute();
        // Type id 5 needs an active route with a positive value; no route, zero or a negative
        // value give 2.
        if (routeTrack != null && routeTrack.getDistanceToTurn() > 0.0) {
            return 5;
        }
        return 2;
    }

    @Override
    public String getUnit() {
        return GeoFormat.heightUnitSymbol();
    }

    @Override
    public String getValueText() {
        RouteTrack routeTrack = AppCore.getInstance().getRouteNavigator().getRoute();
        if (routeTrack == null) {
            return "- ";
        }
        double difference = routeTrack.getDistanceToTurn();
        // Double.MAX_VALUE is treated as no value and shows the same dash as the no-route case.
        if (difference == Double.MAX_VALUE) {
            return "- ";
        }

        return GeoFormat.heightWhole(difference);
    }
}
