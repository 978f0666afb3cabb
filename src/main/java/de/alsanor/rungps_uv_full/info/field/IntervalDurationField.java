/*
 * Shows the planned duration of the interval matching the current elapsed time and distance.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.training.intervals.IntervalParams;
import app.training.intervals.IntervalTraining;

public class IntervalDurationField extends TimeDataField {

    public IntervalDurationField() {
        super("intervalDuration", 587);
    }

    @Override
    public String getValueText() {
        IntervalTraining training = AppCore.getInstance().getIntervalTraining();
        // Dashes appear when interval training is disabled or the plan has no total duration.
        if (!(AppCore.getInstance().getAppSettings().isIntervalTrainingEnabled()) ||
                (training.getTotalDuration() == 0)) {
            return "--:--";
        }

        TrainingProfile tr = AppCore.getInstance().getTracker();
        int intervalIndex = training.findIntervalIndex((int)
                (tr.getStopwatch().getPrimaryDifferenceNow() / 1000), tr.distance);
        IntervalParams interval = training.getInterval(intervalIndex);
        // Seconds become milliseconds in long arithmetic, so 300 is passed as 300000, the same
        // millisecond scale TrainingTimeField passes to formatElapsed.
        return GeoFormat.formatElapsed(interval.durationSeconds * 1000L);
    }
}
