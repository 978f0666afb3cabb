/*
 * Shows a time for the interval training by formatting getCurrentIntervalIndex, scaled by 1000 as
 * a long, through formatElapsed.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import app.core.AppCore;
import app.training.intervals.IntervalTraining;

public class IntervalRemainingTimeItem extends TimeDataField {

    public IntervalRemainingTimeItem() {
        super("intervalRemainingTime", 588);
    }

    @Override
    public String getValueText() {

        IntervalTraining iv = AppCore.getInstance().getIntervalTraining();
        // Disabled interval training or a plan with total duration 0 shows "--:--".
        if (!AppCore.getInstance().getAppSettings().isIntervalTrainingEnabled()
                || iv.getTotalDuration() == 0) return "--:--";

        return GeoFormat.formatElapsed(iv.getCurrentIntervalIndex() * 1000L);
    }
}
