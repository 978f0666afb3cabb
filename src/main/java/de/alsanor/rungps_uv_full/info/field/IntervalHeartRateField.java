/*
 * Shows the heart-rate range of the interval matching the current elapsed time and distance, such
 * as 140-155, and numbers the title after that interval.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.training.intervals.IntervalParams;
import app.training.intervals.IntervalTraining;

public class IntervalHeartRateField extends HeartRateDataField {

    /**
     * Written by getValueText and read by getTitle, which adds one, so the title shows the index
     * from the last value update.
     */
    int intervalIndex = 0;

    public IntervalHeartRateField() {
        super("intervalHeartRate", 666);
    }

    @Override
    public String getTitle() {
        return super.getTitle() + " #" + (intervalIndex + 1);
    }

    @Override
    public String getValueText() {
        IntervalTraining training = AppCore.getInstance().getIntervalTraining();
        // A dash appears when interval training is off or the plan has neither total duration nor
        // total distance; the stored index then keeps its last value.
        if (!(AppCore.getInstance().getAppSettings().isIntervalTrainingEnabled()) ||
                ((training.getTotalDuration() == 0) &&
                        (training.getTotalDistance() == 0))) {
            return "- ";
        }

        TrainingProfile tr = AppCore.getInstance().getTracker();
        intervalIndex = training.findIntervalIndex((int)
                (tr.getStopwatch().getPrimaryDifferenceNow() / 1000), tr.distance);
        IntervalParams interval = training.getInterval(intervalIndex);
        return String.valueOf(interval.minHeartRate) + "-" +
                interval.maxHeartRate;
    }
}
