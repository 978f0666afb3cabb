/*
 * Shows the maximum heart rate of the lap at selectedIndex.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;

public class LapMaxHeartRateField extends HeartRateDataField
{

	public LapMaxHeartRateField()
	{
		super("lapMaxHeartRate", 651);
	}

	@Override
	public String getValueText()
	{
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		int mh = tracker.getLap(selectedIndex).maxHeartRate;
		// Integer.MIN_VALUE is treated as having no value and is printed as "- " instead of a
		// large negative number.
		if(mh==Integer.MIN_VALUE) return "- ";
		return String.valueOf(mh);
	}
}
