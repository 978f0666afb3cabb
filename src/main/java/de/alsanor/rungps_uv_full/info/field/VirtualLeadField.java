/*
 * Shows the route track's last turn index formatted by formatHms; getTypeId refreshes that value
 * and getValueText only reads it, so getTypeId must run first for current text.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.map.navigation.RouteTrack;

public class VirtualLeadField extends TimeDataField {

    /**
     * Integer.MIN_VALUE stands for no route, giving type 1 and dashes.
     */
    int lead = Integer.MIN_VALUE;


    @Override
    public int getTypeId() {

        RouteTrack routeTrack = AppCore.getInstance().getRouteNavigator().getRoute();
        lead = (routeTrack == null) ? Integer.MIN_VALUE : routeTrack.getLastTurnIndex();
        if (lead == Integer.MIN_VALUE) {
            return 1;
        } else if (lead >= 0) {
            return 5;
        } else {
            return 2;
        }
    }

    public VirtualLeadField() {
        super("virtualLead", 483);
    }

    @Override
    public String getValueText() {
        if (lead == Integer.MIN_VALUE) {
            return "--:--";
        } else {
            return GeoFormat.formatHms(lead);
        }
    }
}
