/*
 * Shows the distance of the lap at selectedIndex. The stored value is divided by 1000 before
 * formatting, so 2500 reaches GeoFormat.formatDistance as 2.5.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.geo.units.GeoFormat;

public class LapDistanceField extends DistanceDataField
{

	public LapDistanceField()
	{
		super("lapDistance", 366);
	}
	
	@Override
	public String getValueText()
	{
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		return GeoFormat.formatDistance(tracker.getLap(selectedIndex).distance / 1000d);
	}

}
