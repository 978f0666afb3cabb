/*
 * Turns the tracker's average active speed into a pace as 60 divided by the speed, so speed 12
 * gives 5.0 for formatPace.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import app.core.AppCore;

public class AvgPaceActiveItem extends PaceButtonItem {

	public AvgPaceActiveItem() {
		super("avgPaceActive", 353);
	}

	@Override
	public String getValueText() {
		return GeoFormat.formatPace(
				60d / AppCore.getInstance().getTracker().avgSpeedActive);
	}
	
}
