/*
 * Shows the app's total distance plus the profile's odoDistance in kilometres, so 12000 m plus
 * 3000 m gives 15.0.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.geo.units.GeoFormat;

public class OdoDistanceField extends DistanceDataField {

    public OdoDistanceField() {
        super("odoDistance", 365);
    }

    @Override
    public String getValueText() {
        double meters = AppCore.getInstance().getTotalDistance() +
                AppCore.getInstance().getUserProfile().odoDistance;
        return GeoFormat.formatDistance(meters / 1000.0);
    }
}
