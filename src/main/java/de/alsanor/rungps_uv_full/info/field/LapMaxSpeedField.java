/*
 * Shows the top speed of the lap at selectedIndex, formatted with one decimal by
 * GeoFormat.formatDistanceOneDecimal.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.geo.units.GeoFormat;

public class LapMaxSpeedField extends SpeedButtonItem
{

	public LapMaxSpeedField()
	{
		super("lapMaxSpeed", 364);
	}

	@Override
	public String getValueText()
	{
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		double xPerHour = tracker.getLap(selectedIndex).maxSpeed;
		return (GeoFormat.formatDistanceOneDecimal(xPerHour));
	}

}
