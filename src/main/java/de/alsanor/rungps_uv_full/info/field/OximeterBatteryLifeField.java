/*
 * Shows the heart-rate provider's oximeter level with a percent unit, read again on each call.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class OximeterBatteryLifeField extends InfoItem {

    public OximeterBatteryLifeField() {
        super("oximeterBatteryLife", 863);
    }

    @Override
    public String getUnit() {
        return "%";
    }

    @Override
    public String getValueText() {
        return String.valueOf(AppCore.getInstance().getHeartRateProvider().getOximeterLevel());
    }
}
