/*
 * Shows the distance left according to the interval training, after locating the current interval
 * from stopwatch seconds and tracked distance.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import app.core.AppCore;
import app.training.intervals.IntervalTraining;
import app.activity2.TrainingProfile;

public class IntervalRemainingDistanceItem extends DistanceDataField {

    public IntervalRemainingDistanceItem() {
        super("intervalRemainingDistance", 610);
    }

    @Override
    public String getValueText() {
        IntervalTraining iv = AppCore.getInstance().getIntervalTraining();
        // A plan whose total distance is 0 shows a dash.
        if (iv.getTotalDistance() == 0) return "- ";
        TrainingProfile t = AppCore.getInstance().getTracker();
        int elapsed = (int) (t.getStopwatch().getPrimaryDifferenceNow() / 1000);
        int intervalIndex = iv.findIntervalIndex(elapsed, t.distance);
        iv.getInterval(intervalIndex);
        // The remaining distance is divided by 1000 before formatting, so 750 is formatted as
        // 0.75.
        return GeoFormat.formatDistance(iv.getRemainingDistance() / 1000.0);
    }

}
