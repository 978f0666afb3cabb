/*
 * Shows the pace matching the tracker's maximum speed, computed as 60 divided by maxSpeed.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import app.core.AppCore;

public class MaxPaceItem extends PaceButtonItem {

	public MaxPaceItem() {
		super("maxPace", 352);
	}

	@Override
	public String getValueText() {
		return GeoFormat.formatPace(
				60d / AppCore.getInstance().getTracker().maxSpeed);
	}
	
}
