/*
 * Displays the tracker's average active speed with one decimal through GeoFormat, in the speed
 * unit supplied by SpeedButtonItem.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import app.core.AppCore;

public class AvgSpeedActiveItem extends SpeedButtonItem {

	public AvgSpeedActiveItem() {
		super("avgSpeedActive", 360);
	}

	@Override
	public String getValueText() {
		return GeoFormat.formatDistanceOneDecimal(
				AppCore.getInstance().getTracker().avgSpeedActive);
	}
	
}
