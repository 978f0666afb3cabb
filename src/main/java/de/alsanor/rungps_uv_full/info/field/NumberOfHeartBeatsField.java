/*
 * Estimates the total number of heartbeats as the average heart rate times the elapsed minutes,
 * shown with an empty unit.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.util.TextBuilder;

public class NumberOfHeartBeatsField extends HeartRateDataField
{

	public NumberOfHeartBeatsField()
	{
		super("numberOfHeartBeats", 646);
	}

	@Override
	public String getUnit()
	{
		return "";
	}

	@Override
	public String getValueText()
	{
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		// The milliseconds are cut to whole seconds before the double cast. For example, 150 bpm
		// over 600500 ms gives 150 * 600 / 60 = 1500.
		return TextBuilder.start("").append(
				(int)(tracker.avgHeartRate 
						* ((double)(tracker.getStopwatch().getPrimaryDifferenceNow()/1000L))
						/ 60d)).toString();
	}

}
