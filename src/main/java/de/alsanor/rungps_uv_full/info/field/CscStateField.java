/*
 * Shows one of two localized strings depending on whether a cadence sensor is connected. When it
 * can, it uses the connected device's name as its title.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.text.Strings;
import app.ant.session.HeartRateProvider;
import app.ble.sensor.SensorMode;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class CscStateField extends InfoItem
{
	public CscStateField()
	{
		super("cscState", 850);

	}

	@Override
	public String getTitle()
	{
		AppCore app = AppCore.getInstance();
		HeartRateProvider sensor = app.getHeartRateProvider();
		String id = null;
		// A device name is looked up only when BLE is selected, across four cadence and speed
		// modes; otherwise, or if no name is found, the field's own name is used.
		if(sensor.isBleSelected()) id = sensor.getDeviceNameFor(
			SensorMode.cadence, SensorMode.speed, SensorMode.speedAndCadence,
			SensorMode.runningSpeedAndCadence);
		if(id==null) return getName();
		else return id; 
	}

	@Override
	public String getValueText()
	{
		return 
			AppCore.getInstance().getHeartRateProvider().
				hasCadenceConnected() 
				? Strings.get(851) 
				: Strings.get(402);
	}

}
