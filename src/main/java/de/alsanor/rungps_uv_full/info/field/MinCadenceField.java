package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;

/**
 * Shows the lowest cadence reading.
 */
public class MinCadenceField extends CadenceDataField {
	public MinCadenceField() {
		super("minCadence", 678);
	}

	@Override
	public String getValueText() {
		// The value is read from the tracker's minCadence field.
		int minPower = AppCore.getInstance().getTracker().minCadence;
		String s;
		// Integer.MAX_VALUE means no value has been recorded yet
		if (minPower == Integer.MAX_VALUE) {
			s = "- ";
		} else {
			s = String.valueOf(minPower);
		}
		return s;
	}
}
