package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;

/**
 * Shows the average cadence of the training, formatted by formatCadence.
 */
public class AvgCadenceField extends CadenceDataField {

    public AvgCadenceField() {
        super("avgCadence", 653);
	}

    @Override
    public String getValueText() {
        int avgCadence = AppCore.getInstance().getTracker().avgCadence;
        return formatCadence(avgCadence);
    }
}
