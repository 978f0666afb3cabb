/*
 * Shows the altitude of the tracker's current point as a whole number, with the height unit symbol
 * inherited from UnitDataField.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.geo.units.GeoFormat;

public class AltitudeField extends UnitDataField
{

	public AltitudeField()
	{
		super("altitude", 25);
	}

	@Override
	public String getValueText()
	{
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		return GeoFormat.heightWhole(tracker.getCurrentPoint().position.alt);
	}

}
