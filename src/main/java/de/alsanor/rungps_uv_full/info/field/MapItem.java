/*
 * Embeds a map view in the info grid.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.gui.screens.map.MapView;
import app.ui.container.ComponentGroup;

public class MapItem extends InfoItem {

    MapView mapView;

    public MapItem() {
        super("map", 237);
    }

    @Override
    public ComponentGroup getMapView() {
    	// The MapView is built on the first call and the same instance is returned on every later
    	// call.
    	if (mapView == null) mapView = new MapView();
    	return mapView;
    }

}
