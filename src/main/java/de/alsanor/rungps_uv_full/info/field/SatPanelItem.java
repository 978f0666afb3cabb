/*
 * Embeds a satellite panel in the info grid, built on the first getMapView call and reused for
 * every later call.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.panels.SatellitePanel;
import app.ui.container.ComponentGroup;

public class SatPanelItem extends InfoItem {

    SatellitePanel satView;

    public SatPanelItem() {
        super("satPanel", 682);
    }

    @Override
    public ComponentGroup getMapView() {
    	if (satView == null) satView = new SatellitePanel();
    	return satView;
    }

}
