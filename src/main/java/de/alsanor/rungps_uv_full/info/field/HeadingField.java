/*
 * Info field "heading" whose map view is a TurnGuidanceWidget. The widget is created on the first
 * getMapView call, and that same instance is returned on every later call.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.ui.container.ComponentGroup;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.panels.TurnGuidanceWidget;

public class HeadingField extends InfoItem {
	TurnGuidanceWidget headingModel;

	public HeadingField() {
		super("heading", 583);
	}

	@Override
	public ComponentGroup getMapView() {
		if(headingModel == null) {
			headingModel = new TurnGuidanceWidget();
		}
		return headingModel;
	}

}
