package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;

/**
 * Shows the average cadence of the training, with one decimal.
 */
public class AvgCadenceField extends CadenceDataField {

    public AvgCadenceField() {
        super("avgCadence", 653);
	}

    @Override
    public String getValueText() {
        double avgCadence = AppCore.getInstance().getTracker().avgCadence;
        return formatOneDecimal(avgCadence);
    }
}
