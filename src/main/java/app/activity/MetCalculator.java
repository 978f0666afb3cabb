package app.activity;

import app.geo.units.GeoFormat;

import java.util.HashMap;

public class MetCalculator
{
	// implements calorie consumption estimation

	HashMap metByActivity = new HashMap();
	double fixedValue = 0;

	public MetCalculator()
	{
		// pairs of activity name and activity coefficient
		String data;
		// The string alternates name and coefficient, so it must hold an even number of fields; an
		// odd count would make items[i + 1] run past the end.
		data = "running;0.38;skating;0.33;walking;0.25;hiking;0.26;driving;0.00;canoeing;0.11;cycling;0.11;ebike;0.06;swimming;1.35;riding;0.11;skiing;0.16;nordic-walking;0.27;climbing;0.80;golfing;0.25;ice-skating;0.31;motorcycling;0.00;mountainbiking;0.16;promenading;0.20;race-biking;0.12;resting;0.00;rollerblading;0.31;sightseeing;0.21;ski-touring;0.40;snowboarding;0.16;soaring;0.00;spinning;0.11;stand-up-paddling;0.40;windsurfing;0.20;cross-country-skiing;0.20;sledding;0.17;drone-flying;0.0;mushing;0.11;snowshoeing;0.30";
		String[] items = GeoFormat.splitString(data, ';');
		for (int i = 0; i < items.length; i += 2)
			metByActivity.put(items[i], GeoFormat.parseDoubleOrZero(items[i + 1]));
	}
	
	public void setFixedValue(double value)
	{
		fixedValue = value;
	}

	public double calculateCalories(String activityName, double distanceM, int durationSeconds, double heightGain, double weightKg, double heartRate, boolean isFemale, int age)
		{
			// A non-zero fixed value overrides every input, so the estimate can only be switched
			// back on by setting it to 0.
			if (fixedValue != 0) return fixedValue;
			// With a positive heart rate the estimate comes from heart rate, weight, age and sex;
			// distance, height gain and activity name are then ignored.
			if (heartRate > 0)
			{
				double calories;
				if (isFemale)
					calories = -20.4022 + 0.4472 * heartRate - 0.1263 * weightKg + 0.074 * (double)age;
				else
					calories = -55.0969 + 0.6309* heartRate + 0.1988 * weightKg + 0.2017* (double)age;
				
				// The formula yields kJ per minute, and dividing by 4.184 turns it into kcal per
				// minute; a negative result is clamped to 0 so low heart rates never give negative
				// energy.
				calories = calories / 4.184;
				if (calories < 0) calories = 0;
				calories *= 1000;  // convert k cal to cal
				
				// The rate per minute is scaled by seconds over 60, e.g. 600 per minute for 30
				// seconds gives 300.
				calories *= durationSeconds;
	            return calories / 60;
				
			}
			
			// otherwise estimate from distance, height gain and activity
			if (distanceM == 0) return 0; // avoid division by zero

			// assumes 2.9 kcal/kg per km
			double coefficient2_9 = 2.9;
			// Height gain per metre of distance raises the estimate by a factor of 1 + 3 * ratio,
			// e.g. 50 m over 10000 m gives 1.015.
			double altitudeDifference = heightGain / distanceM;
			double coefficientAltitude = altitudeDifference * 3.0 + 1.0;
			
			double activityCoefficient;
			// Unknown activity names fall back to the walking coefficient of 0.25.
			if (metByActivity.containsKey(activityName))
				activityCoefficient = (Double)metByActivity.get(activityName);
			else
				activityCoefficient = 0.25;
			
            // No duration enters this path, so the result depends on distance, not time.
            double calories = coefficientAltitude * (coefficient2_9 * distanceM * activityCoefficient * weightKg);
			return calories;
		}
	
}
