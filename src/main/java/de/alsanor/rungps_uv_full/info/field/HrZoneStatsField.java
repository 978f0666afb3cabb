/*
 * Info field "hrZoneStats" whose map view is a PercentageBarWidget. The widget is created on the
 * first getMapView call and reused afterwards.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.ui.container.ComponentGroup;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.panels.PercentageBarWidget;

public class HrZoneStatsField extends InfoItem {
	PercentageBarWidget hrZoneModel;

	public HrZoneStatsField() {
		super("hrZoneStats", 828);
	}

	@Override
	public ComponentGroup getMapView() {
		if(hrZoneModel == null) {
			hrZoneModel = new PercentageBarWidget();
		}
		return hrZoneModel;
	}
}
