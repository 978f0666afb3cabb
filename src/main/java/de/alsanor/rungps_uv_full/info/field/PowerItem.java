/*
 * Estimates current power by running MetCalculator with the current point's distance, the live
 * heart rate and the user's weight, sex and age, then converting the hourly calories to watts.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;
import app.core.AppCore;
import app.activity.MetCalculator;
import app.activity2.TrainingProfile;
import app.settings2.UserProfile;

public class PowerItem extends InfoItem {

    public PowerItem() {
        super("power", 384);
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
        // The result is later multiplied by 0.001163, which folds a division by 1000 into the
        // 1.163 factor, so 500000 gives 581.5, truncated to 581.
        double calories = met.calculateCalories(tracker.sport,
                tracker.getCurrentPoint().distance * 1000.0,
                3600,
                0,
                dataStore.weight,
                AppCore.getInstance().getHeartRateProvider().getHeartRate(),
                dataStore.isFemale,
                dataStore.age);

        // calories per hour to watts (1 kcal/h = 1.163 W)

        return String.valueOf((int)(calories * 0.001163));
    }

    @Override
    public String getUnit() {
        return "W";
    }
}
