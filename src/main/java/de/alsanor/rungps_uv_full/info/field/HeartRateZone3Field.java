/*
 * Shows the tracker's percentage for heart-rate zone 3 under the unit "%".
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.util.TextBuilder;

public class HeartRateZone3Field extends HeartRateDataField
{
	public HeartRateZone3Field()
	{
		super("heartRateZone3Perc", 831);
	}

	@Override
	public String getTitle() 
	{
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		// The title is recomputed on every call as "%" followed by zone 3's label. For example,
		// "Z3" yields "%Z3", so label edits show at once.
		return TextBuilder.start("%").append(
				tracker.getHeartRateZones().getZoneLabel(3)).toString(); 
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
		return String.valueOf(tracker.getHeartRateZones().getZonePercentage(3));
	}

}
