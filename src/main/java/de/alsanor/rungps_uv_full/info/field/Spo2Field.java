/*
 * Info field "spO2" showing the heart rate provider's getOxygenSaturation as a plain number with
 * the unit "%".
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;

public class Spo2Field extends HeartRateDataField {
	public Spo2Field() {
		super("spO2", 860);
	}

	@Override
	public String getUnit() {
		return "%";
	}

	@Override
	public String getValueText() {
		return String.valueOf(AppCore.getInstance().getHeartRateProvider().getOxygenSaturation());
	}
}
