/*
 * Shows the speed reported by the heart-rate provider with one decimal, in the speed unit from
 * SpeedButtonItem.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.geo.units.GeoFormat;
import app.core.AppCore;

public class GSensorSpeedItem extends SpeedButtonItem {

    public GSensorSpeedItem() {
        super("gSensorSpeed", 724);
    }

    @Override
	public String getValueText() {
		return GeoFormat.formatDistanceOneDecimal(
				AppCore.getInstance().getHeartRateProvider().getSpeed());
	}

}
