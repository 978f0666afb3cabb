/*
 * Shows the lowest cadence of the lap at the inherited selectedIndex.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;

public class LapMinCadenceField extends CadenceDataField {

    public LapMinCadenceField() {
        super("lapMinCadence", 680);
    }

    @Override
    public String getValueText() {
        TrainingProfile tr = AppCore.getInstance().getTracker();
        int value = tr.getLap(selectedIndex).minCadence;
        // Integer.MAX_VALUE is treated as no reading for the lap and shown as a dash.
        if( value == Integer.MAX_VALUE)
            return "- ";
        else
            return String.valueOf(value);
    }
}
