/*
 * Info field showing the tracker's minAltitude as a whole height through GeoFormat.heightWhole.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.geo.units.GeoFormat;

public class MinAltitudeField extends UnitDataField {
	public MinAltitudeField() {
		super("minAltitude", 233);
	}

	@Override
	public String getValueText() {
		return GeoFormat.heightWhole(AppCore.getInstance().getTracker().minAltitude);
	}
}
