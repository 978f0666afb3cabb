/*
 * Shows the highest altitude of the lap chosen by selectedIndex as a whole number, with the height
 * unit symbol inherited from UnitDataField.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.geo.units.GeoFormat;

public class LapMaxAltitudeField extends UnitDataField
{

	public LapMaxAltitudeField()
	{
		super("lapMaxAltitude", 378);
	}

	@Override
	public String getValueText()
	{
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		return GeoFormat.heightWhole(tracker.getLap(selectedIndex).maxAltitude);
	}

}
