/*
 * Prints the heart-rate provider's getSpeedLevel value as text under the unit "%", keeping
 * InfoItem's type id.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.ant.session.HeartRateProvider;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class CscBatteryLifeField  extends InfoItem
{
	public CscBatteryLifeField()
	{
		super("cscBatteryLife", 824);

	}

	@Override
	public String getUnit()
	{
		return "%";
	}
	
	@Override
	public String getValueText()
	{
		AppCore app = AppCore.getInstance();
		HeartRateProvider sensor = app.getHeartRateProvider();
		return String.valueOf(sensor.getSpeedLevel());
	}

}
