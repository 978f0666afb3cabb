/*
 * Shows the temperature sensor's current reading with one decimal through its own "0.0" format;
 * everything else is inherited from TemperatureItem.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;

import java.text.DecimalFormat;

public class TemperatureField extends TemperatureItem
{
	public TemperatureField()
	{
		super("temperature", 642);
	}

	static final DecimalFormat oneDecimalFormat3 = new DecimalFormat("0.0");

	@Override
	public String getValueText()
	{
		return oneDecimalFormat3.format(AppCore.getInstance().getTemperatureSensor().getTemperature());
	}

}
