/*
 * Same pace conversion as the active variant but over avgSpeedTotal; a zero speed yields Infinity,
 * which goes straight to formatPace.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import app.core.AppCore;

public class AvgPaceTotalItem extends PaceButtonItem {

	public AvgPaceTotalItem() {
		super("avgPaceTotal", 354);
	}

	@Override
	public String getValueText() {
		return GeoFormat.formatPace(
				60d / AppCore.getInstance().getTracker().avgSpeedTotal);
	}
	
}
