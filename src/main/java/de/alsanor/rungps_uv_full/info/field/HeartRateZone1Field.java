/*
 * Shows the tracker's percentage for heart-rate zone 1 under the unit "%".
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.util.TextBuilder;

public class HeartRateZone1Field extends HeartRateDataField
{
	public HeartRateZone1Field()
	{
		super("heartRateZone1Perc", 829);
	}

	@Override
	public String getTitle() 
	{
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		// The title is built on every call, so a changed zone label shows on the next request. A
		// zone labelled "Z1" gives the title "%Z1".
		return TextBuilder.start("%").append(
				tracker.getHeartRateZones().getZoneLabel(1)).toString(); 
	}

	@Override
	public String getUnit()
	{
		return "%";
	}

	@Override
	public String getValueText()
	{
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		return String.valueOf(tracker.getHeartRateZones().getZonePercentage(1));
	}


}
