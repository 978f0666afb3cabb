/*
 * Displays the tracker's overall average speed, avgSpeedTotal, with one decimal, labelled with the
 * speed unit from SpeedButtonItem.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import app.core.AppCore;

public class AvgSpeedTotalItem extends SpeedButtonItem {

	public AvgSpeedTotalItem() {
		super("avgSpeedTotal", 359);
	}

	@Override
	public String getValueText() {
		return GeoFormat.formatDistanceOneDecimal(
				AppCore.getInstance().getTracker().avgSpeedTotal);
	}
	
}
