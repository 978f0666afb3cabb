/*
 * Info field for the heart rate monitor state. Its title is the device name for
 * SensorMode.heartRate when BLE is selected and that name is not null; otherwise it is the field's
 * own name. Its value is string 851 when isHeartRateReady is true and string 402 otherwise.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.text.Strings;
import app.ant.session.HeartRateProvider;
import app.ble.sensor.SensorMode;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class HrmStateField extends InfoItem {
	public HrmStateField() {
		super("hrmState", 849);
	}

	@Override
	public String getTitle() {
		// Use the connected sensor's name as title when one is known.
		HeartRateProvider hrProvider = AppCore.getInstance().getHeartRateProvider();
		String bleDeviceName = hrProvider.isBleSelected() ?
				hrProvider.getDeviceNameFor(SensorMode.heartRate) : null;
		return bleDeviceName != null ? bleDeviceName : getName();
	}

	@Override
	public String getValueText() {
		int labelId = AppCore.getInstance().getHeartRateProvider().isHeartRateReady() ? 851 : 402;
		return Strings.getString(labelId);
	}
}
