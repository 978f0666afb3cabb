/*
 * Shows the tracker's accumulated active time as elapsed-time text, with the time colour and type
 * id 3 taken from TimeDataField.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.geo.units.GeoFormat;

public class ActiveTimeField extends TimeDataField
{

	public ActiveTimeField()
	{
		super("activeTime", 226);
	}

	@Override
	public String getValueText()
	{
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		return GeoFormat.formatElapsed(tracker.activeTime);
	}

}
