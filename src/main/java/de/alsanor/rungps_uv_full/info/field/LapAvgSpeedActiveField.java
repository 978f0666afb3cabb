/*
 * Info field showing averageSpeed of the lap at InfoItem.selectedIndex with one decimal through
 * GeoFormat.formatDistanceOneDecimal.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class LapAvgSpeedActiveField extends SpeedButtonItem {
	public LapAvgSpeedActiveField() {
		super("lapAvgSpeedActive", 362);
	}

	@Override
	public String getValueText() {
		return GeoFormat.formatDistanceOneDecimal(AppCore.getInstance().getTracker().getLap(InfoItem.selectedIndex).averageSpeed());
	}
}
