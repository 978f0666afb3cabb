/*
 * Shows distance covered per heartbeat, derived from the provider's heart rate and the current
 * point's speed, with two decimals under "mpb".
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;

public class HeartEfficiencyField extends HeartRateDataField
{
	
	public HeartEfficiencyField()
	{
		super("heartEfficiency", 667);
	}

	@Override
	public String getUnit()
	{
		return "mpb";
	}
	
	@Override
	public String getValueText()
	{
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		int heartRate = app.getHeartRateProvider().getHeartRate();
		// A heart rate of 0 shows "- " and keeps the divisor below from being zero.
		if(heartRate==0) return "- ";
		
		// metres per hour divided by beats per minute, scaled to metres per beat
		double distance_m = tracker.getCurrentPoint().speed * 1000d;
		double distance_m_per_min = distance_m /((double)heartRate);
		// For example, speed 12 gives 12000; divided by 150 bpm that is 80, and 80 / 60 gives
		// 1.33.
		return formatTwoDecimals(distance_m_per_min / 60d);
	}

}
