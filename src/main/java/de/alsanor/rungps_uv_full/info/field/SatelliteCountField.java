/*
 * Shows how many entries the GPS provider's getSatellites2 list holds, as text, with type id 3
 * like the other GPS status items.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.location.provider.GpsProvider;
import app.core.AppCore;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class SatelliteCountField extends InfoItem {

    public SatelliteCountField() {
        super("numberOfSatellites", 387);
    }

    @Override
    public int getTypeId() {
        return 3;
    }

    @Override
    public String getValueText() {
        GpsProvider s = AppCore.getInstance().getGpsProvider();
        StringBuilder sb = new StringBuilder();
        sb.append(s.getSatellites2().size());
        return sb.toString();
    }
}
