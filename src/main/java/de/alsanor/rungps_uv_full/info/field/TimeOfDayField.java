/*
 * Shows the current clock time as 24-hour HH:MM:SS, formatted by %tT on each call.
 */
package de.alsanor.rungps_uv_full.info.field;

import java.util.Date;

public class TimeOfDayField extends TimeDataField
{
	public TimeOfDayField()
	{
		super("timeOfDay", 327);

	}

	@Override
	public String getValueText()
	{
		return String.format("%tT", new Date());
	}
}
