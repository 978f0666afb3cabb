/*
 * Shows the lap's best pace, derived from its top speed.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.geo.units.GeoFormat;

public class LapMaxPaceField extends PaceButtonItem
{

	public LapMaxPaceField()
	{
		super("lapMaxPace", 355);
	}

	@Override
	public String getValueText()
	{
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		// Pace is 60 divided by the lap's top speed, so a top speed of 12 gives 5.0 before
		// GeoFormat.formatPace.
		double minutesPerKm = 60d / tracker.getLap(selectedIndex).maxSpeed;
		return GeoFormat.formatPace(minutesPerKm);
	}

}
