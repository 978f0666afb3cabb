/*
 * Info field that derives a pace from the elapsedAverageSpeed of the lap at
 * InfoItem.selectedIndex.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

/**
 * Shows the selected lap's total average pace.
 */
public class LapAvgPaceTotalField extends PaceButtonItem {
	public LapAvgPaceTotalField() {
		super("lapAvgPaceTotal", 357);
	}

	@Override
	public String getValueText() {
		// Pace is 60 divided by speed, e.g. 12 gives 5.0; a speed of 0 gives Infinity, since this
		// is double division.
		double paceMinPerKm = 60.0 / AppCore.getInstance().getTracker().getLap(InfoItem.selectedIndex).elapsedAverageSpeed();
		return GeoFormat.formatPace(paceMinPerKm);
	}
}
