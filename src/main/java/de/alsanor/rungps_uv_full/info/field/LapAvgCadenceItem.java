/*
 * Shows the average cadence of the lap picked by selectedIndex with one decimal, using the
 * inherited formatting helper.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;

public class LapAvgCadenceItem extends CadenceDataField {

    public LapAvgCadenceItem() {
        super("lapAvgCadence", 654);
    }

    @Override
    public String getValueText() {
        TrainingProfile tracker = AppCore.getInstance().getTracker();
        return formatOneDecimal(tracker.getLap(selectedIndex).avgCadence);
    }

}
