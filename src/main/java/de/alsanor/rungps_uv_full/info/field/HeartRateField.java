/*
 * Prints the heart-rate provider's current reading as a plain integer, with the bpm unit and
 * colour inherited from the parent.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;

public class HeartRateField extends HeartRateDataField
{

	public HeartRateField()
	{
		super("heartRate", 641);
	}
	
	@Override
	public String getValueText()
	{
		AppCore app = AppCore.getInstance();
		return String.valueOf(app.getHeartRateProvider().getHeartRate());
	}

}
