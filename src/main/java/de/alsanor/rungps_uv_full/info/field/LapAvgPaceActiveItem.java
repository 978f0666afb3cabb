/*
 * Converts the selected lap's averageSpeed into pace as 60 divided by speed, so 10 gives 6.0 for
 * formatPace.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import app.core.AppCore;

public class LapAvgPaceActiveItem extends PaceButtonItem {

	public LapAvgPaceActiveItem() {
		super("lapAvgPaceActive", 356);
	}

	@Override
	public String getValueText() {
		return GeoFormat.formatPace(
				60d / AppCore.getInstance().getTracker().getLap(selectedIndex).averageSpeed());
	}

}
