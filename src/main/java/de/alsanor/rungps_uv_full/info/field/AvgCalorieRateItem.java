/*
 * Shows an hourly calorie figure for the whole activity by passing the tracker's overall average
 * speed and heart rate, plus the user's weight, sex and age, to MetCalculator.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;
import app.core.AppCore;
import app.activity.MetCalculator;
import app.activity2.TrainingProfile;
import app.settings2.UserProfile;

public class AvgCalorieRateItem extends InfoItem {

    public AvgCalorieRateItem() {
        super("avgCalConsumption", 383);
    }

    @Override
    public int getTypeId() {
        return 4;
    }

    @Override
    public String getValueText() {
        MetCalculator met = new MetCalculator();
        TrainingProfile tracker = AppCore.getInstance().getTracker();
        UserProfile dataStore = AppCore.getInstance().getUserProfile();
        double calories = met.calculateCalories(tracker.sport,
                tracker.avgSpeedTotal * 1000.0,
                3600,
                0,
                dataStore.weight,
                tracker.avgHeartRate,
                dataStore.isFemale,
                dataStore.age);
        // The cast binds before the division, so the value is truncated to int first and then
        // integer-divided by 1000; for example 452871.9 becomes 452871 and then 452.
        return String.valueOf((int) calories / 1000);
    }

    @Override
    public String getUnit() {
        return "kcal/h";
    }
}
