/*
 * Shows an average power figure in watts, derived from a calorie estimate that MetCalculator
 * computes from the tracker's averages and the user profile.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.activity.MetCalculator;
import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.settings2.UserProfile;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class AvgPowerField extends InfoItem {

    public AvgPowerField() {
        super("avgPower", 385);
    }

    @Override
    public int getTypeId() {
        return 4;
    }

    @Override
    public String getUnit() {
        return "W";
    }

    @Override
    public String getValueText() {
        MetCalculator met = new MetCalculator();
        TrainingProfile tr = AppCore.getInstance().getTracker();
        UserProfile st = AppCore.getInstance().getUserProfile();
        // The average speed times 1000 is passed as the distance over a fixed 3600-second window
        // with no altitude change.
        double distance = tr.avgSpeedTotal * 1000;
        String sportId = tr.sport;
        double weightKg = st.weight;
        double altitudeDiffM = 0;
        int timeSeconds = 3600;
        double averageBpm = tr.avgHeartRate;
        boolean isFemale = st.isFemale;
        int age = st.age;
        double calories = met.calculateCalories(sportId, distance, timeSeconds, altitudeDiffM, weightKg, averageBpm, isFemale, age);
        // The result is scaled by 0.001163 and the int cast drops the fraction, so 1000 becomes
        // 1.163 and is shown as 1.
        calories *= 0.001163;

        return String.valueOf((int) calories);
    }
}
