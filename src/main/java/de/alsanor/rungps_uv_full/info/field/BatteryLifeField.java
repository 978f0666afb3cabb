/*
 * Info field showing BatteryState.level with unit "%". The value gets a "↯ " prefix while
 * charging, e.g. "↯ 80" or "80".
 */
package de.alsanor.rungps_uv_full.info.field;

import lib.trainer.framework.base.platform.battery.BatteryState;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class BatteryLifeField extends InfoItem {
	public BatteryLifeField() {
		super("batteryLife", 396);
	}

	@Override
	public String getUnit() {
		return "%";
	}

	@Override
	public String getValueText() {
		return (BatteryState.charging ? "\u21af " : "") + String.valueOf(BatteryState.level);
	}
}
