/*
 * Shows the longitude of the last GPS position in the long coordinate format, where LatitudeField
 * uses the short one; type id 3.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class LongitudeField extends InfoItem {

    public LongitudeField() {
        super("longitude", 393);
    }

    @Override
    public int getTypeId() {
        return 3;
    }

    @Override
    public String getValueText() {
        return GeoFormat.formatCoordinateLong(AppCore.getInstance().getGpsProvider().getLastPosition().lon);
    }
}
