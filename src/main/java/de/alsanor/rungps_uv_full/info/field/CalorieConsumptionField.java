/*
 * Estimates the calories burned per hour at the current speed and shows them as whole kcal/h under
 * type id 4.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity.MetCalculator;
import app.settings2.UserProfile;
import app.activity2.TrainingProfile;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class CalorieConsumptionField extends InfoItem
{

	public CalorieConsumptionField()
	{
		super("calConsumption", 382);
	}

	@Override
	public int getTypeId()
	{
		return 4;
	}
	
	@Override
	public String getUnit()
	{
		return "kcal/h";
	}
	
	@Override
	public String getValueText()
	{
		MetCalculator metCal = new MetCalculator();
		AppCore app = AppCore.getInstance();
		TrainingProfile tracker = app.getTracker();
		UserProfile settings = AppCore.getInstance().getUserProfile();
		
		// metres covered in one hour (3600 s) at the current speed
		double distance_m = tracker.getCurrentPoint().speed * 1000d;
		// The calculator gets the sport, one hour's distance, a 3600 s duration, 0 as the fourth
		// argument, and the user's weight, heart rate, sex and age. The int cast comes before the
		// integer division, so a result of 452300.7 becomes 452300 and then 452.
		return String.valueOf((int) metCal.calculateCalories(tracker.sport,
			distance_m, 3600, 0d, settings.weight, 
			app.getHeartRateProvider().getHeartRate(), settings.isFemale, settings.age) / 1000);
	}

}
