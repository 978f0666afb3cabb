/*
 * Info field "barometricAltitude" with label 687. It formats the preferences' getCadence value as
 * a whole height via GeoFormat.heightWhole.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.geo.units.GeoFormat;

public class BarometricAltitudeField extends UnitDataField {
	public BarometricAltitudeField() {
		super("barometricAltitude", 687);
	}

	@Override
	public String getValueText() {
		return GeoFormat.heightWhole(AppCore.getInstance().getPreferences().getCadence());
	}

}
