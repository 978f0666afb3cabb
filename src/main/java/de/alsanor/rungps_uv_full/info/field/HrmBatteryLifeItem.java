/*
 * Shows the battery level reported by the heart-rate provider as a plain number with a percent
 * sign as unit, without overriding the type id.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;
import app.core.AppCore;

public class HrmBatteryLifeItem extends InfoItem {

    public HrmBatteryLifeItem() {
        super("hrmBatteryLife", 677);
    }

    @Override
    public String getUnit() {
        return "%";
    }

    @Override
    public String getValueText() {
        return String.valueOf(AppCore.getInstance().getHeartRateProvider().getBatteryLife());
    }

}
