/*
 * Info field showing the speed of the tracker's current point with one decimal through
 * GeoFormat.formatDistanceOneDecimal.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.geo.units.GeoFormat;

public class SpeedField extends SpeedButtonItem {
	public SpeedField() {
		super("speed", 63);
	}

	@Override
	public String getValueText() {
		return GeoFormat.formatDistanceOneDecimal(AppCore.getInstance().getTracker().getCurrentPoint().speed);
	}
}
