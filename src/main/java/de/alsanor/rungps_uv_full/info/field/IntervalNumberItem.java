/*
 * Shows the current interval of the training plan as a 1-based position over the interval count,
 * located from stopwatch time and tracked distance.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;
import app.core.AppCore;
import app.training.intervals.IntervalTraining;
import app.activity2.TrainingProfile;
import app.util.TextBuilder;

public class IntervalNumberItem extends InfoItem {

    public IntervalNumberItem() {
        super("intervalNumber", 589);
    }

    @Override
    public String getValueText() {

        IntervalTraining iv = AppCore.getInstance().getIntervalTraining();
        // Disabled interval training, or a plan whose total duration and total distance are both
        // 0, shows "0 / 0".
        if (!AppCore.getInstance().getAppSettings().isIntervalTrainingEnabled()
                || (iv.getTotalDuration() == 0 && iv.getTotalDistance() == 0)) {
            return "0 / 0";
        }
        TrainingProfile t = AppCore.getInstance().getTracker();
        int elapsed = (int) (t.getStopwatch().getPrimaryDifferenceNow() / 1000);
        // Elapsed is the stopwatch value divided by 1000; index 2 in a plan of five intervals
        // renders as "3 / 5".
        int intervalIndex = iv.findIntervalIndex(elapsed, t.distance);
        return TextBuilder.of("").append(intervalIndex + 1).append(" / ").append(iv.getIntervals().size()).toString();
    }

}
