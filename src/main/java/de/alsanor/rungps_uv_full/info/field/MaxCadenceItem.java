/*
 * Shows the tracker's maximum cadence as an integer.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;

public class MaxCadenceItem extends CadenceDataField {

    public MaxCadenceItem() {
        super("maxCadence", 679);
    }

    @Override
    public String getValueText() {
        TrainingProfile t = AppCore.getInstance().getTracker();
        // Integer.MIN_VALUE is treated as no value yet and shown as a dash.
        if (t.maxCadence == Integer.MIN_VALUE) return "- ";
        return String.valueOf(t.maxCadence);
    }
}
