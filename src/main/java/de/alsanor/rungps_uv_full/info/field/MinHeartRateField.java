/*
 * Shows the tracker's lowest heart rate as a whole number.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;

public class MinHeartRateField extends HeartRateDataField
{

	public MinHeartRateField()
	{
		super("minHeartRate", 648);
	}
	
	@Override
	public String getValueText()
	{
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		int v = tracker.minHeartRate;
		// Integer.MAX_VALUE is treated as no reading and is shown as "- ".
		if(v== Integer.MAX_VALUE) return "- ";
		return String.valueOf(v);
	}

}
