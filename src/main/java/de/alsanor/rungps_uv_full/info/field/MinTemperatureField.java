/*
 * Shows the tracker's lowest temperature with one decimal; everything else comes from
 * TemperatureItem.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.activity2.TrainingProfile;

import java.text.DecimalFormat;

public class MinTemperatureField extends TemperatureItem
{
	public MinTemperatureField()
	{
		super("minTemperature", 664);
	}

	/**
	 * The "0.0" pattern rounds half-even with the default locale's separator, so 7.25 prints as
	 * "7.2".
	 */
	static final DecimalFormat oneDecimalFormat4 = new DecimalFormat("0.0");

	@Override
	public String getValueText()
	{
		TrainingProfile tracker = AppCore.getInstance().getTracker();
		return oneDecimalFormat4.format(tracker.minTemperature);
	}

}
