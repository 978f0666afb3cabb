/*
 * Shows the planned distance of the interval matching the current elapsed time and distance, with
 * two decimals.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.training.intervals.IntervalParams;
import app.training.intervals.IntervalTraining;
import java.text.DecimalFormat;

public class IntervalDistanceField extends DistanceDataField {

    DecimalFormat format = new DecimalFormat("0.00");

    public IntervalDistanceField() {
        super("intervalDistance", 609);
    }

    @Override
    public String getValueText() {
        IntervalTraining training = AppCore.getInstance().getIntervalTraining();
        // The dash appears only when the plan's total distance is zero.
        if (training.getTotalDistance() == 0) {
            return "- ";
        }

        TrainingProfile tr = AppCore.getInstance().getTracker();
        // The stopwatch milliseconds are divided by 1000 and cast to int, so 90999 ms counts as 90
        // seconds.
        int intervalIndex = training.findIntervalIndex((int)
                (tr.getStopwatch().getPrimaryDifferenceNow() / 1000), tr.distance);
        IntervalParams interval = training.getInterval(intervalIndex);
        return format.format(interval.distance);
    }
}
