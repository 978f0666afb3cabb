/*
 * Shows the tracker's percentage for heart-rate zone 2 under the unit "%".
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.util.TextBuilder;

public class HeartRateZone2Field extends HeartRateDataField
{
	public HeartRateZone2Field()
	{
		super("heartRateZone2Perc", 830);
	}

	@Override
	public String getTitle() 
	{
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		// The title is rebuilt on each call from "%" plus the label of zone 2. A label "Z2" reads
		// "%Z2", and a label change appears immediately.
		return TextBuilder.start("%").append(
				tracker.getHeartRateZones().getZoneLabel(2)).toString(); 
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
		return String.valueOf(tracker.getHeartRateZones().getZonePercentage(2));
	}

}
