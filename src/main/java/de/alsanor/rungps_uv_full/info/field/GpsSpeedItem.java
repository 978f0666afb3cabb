/*
 * Shows the speed of the tracker's current point with one decimal, labelled with the configured
 * speed unit.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import app.core.AppCore;

public class GpsSpeedItem extends SpeedButtonItem {

	public GpsSpeedItem() {
		super("gpsSpeed", 358);
	}

	@Override
	public String getValueText() {
		return GeoFormat.formatDistanceOneDecimal(
				AppCore.getInstance().getTracker().getCurrentPoint().speed);
	}

}
