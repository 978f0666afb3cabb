/*
 * Formats a value from the preferences to two decimals and labels it mbar, replacing the height
 * unit that UnitDataField reports.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;

public class AirPressureField extends UnitDataField
{
	public AirPressureField()
	{
		super("airPressure", 688);
	}

	@Override
	public String getUnit()
	{
		return "mbar";
	}

	@Override
	public String getValueText()
	{
		AppCore app = AppCore.getInstance();
		return formatTwoDecimals(app.getPreferences().getSpeed());
	}

}
