/*
 * Info field showing the descent of the lap at InfoItem.selectedIndex as a whole height through
 * GeoFormat.heightWhole.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class LapDescentField extends UnitDataField {
	public LapDescentField() {
		super("lapDescent", 381);
	}

	@Override
	public String getValueText() {
		return GeoFormat.heightWhole(AppCore.getInstance().getTracker().getLap(InfoItem.selectedIndex).descent);
	}
}
